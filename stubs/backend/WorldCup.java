package backend;

import backend.Backend.Customer;
import backend.Backend.Params;
import backend.Backend.Reply;
import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import static backend.Backend.obj;

/** The cricket game: matches from the start day on, questions per match, play-coin bets. */
final class WorldCup {

	/** Match days count from the day the server started. */
	static LocalDate firstDay = LocalDate.now();
	private static final Map<String, String> answers = new HashMap<>(); // customer_id + "/" + bet_id -> answer
	private static final DateTimeFormatter MATCH_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private WorldCup() {
	}

	private static JSONObject cup() {
		return Backend.data.optJSONObject("worldcup");
	}

	private static JSONObject match(String gameId) {
		JSONArray matches = cup().optJSONArray("matches");
		for (int i = 0; i < matches.length(); i++) {
			if (matches.optJSONObject(i).optString("game_id").equals(gameId)) {
				return matches.optJSONObject(i);
			}
		}
		return null;
	}

	private static LocalDateTime start(JSONObject match) {
		return firstDay.plusDays(match.optInt("day")).atTime(LocalTime.parse(match.optString("time")));
	}

	static JSONObject matches() {
		JSONArray list = new JSONArray();
		JSONArray matches = cup().optJSONArray("matches");
		for (int i = 0; i < matches.length(); i++) {
			JSONObject m = matches.optJSONObject(i);
			list.put(obj("game_id", m.optString("game_id"), "game_team1", m.optString("team1"), "game_team2", m.optString("team2"),
					"game_name", m.optString("name"), "game_date", start(m).format(MATCH_TIME), "game_place", m.optString("place")));
		}
		return obj("status", "success", "list", list);
	}

	/** bet_id is the game id followed by the question's two-digit number, e.g. "103". */
	private static JSONObject question(JSONObject match, int number) {
		JSONObject q = cup().optJSONArray("questions").optJSONObject(number - 1);
		String t1 = match.optString("team1"), t2 = match.optString("team2");
		return obj("bet_id", match.optString("game_id") + String.format("%02d", number), "bet_qus", q.optString("q"),
				"bet_amt", q.optString("bet"), "win_amt", q.optString("win"), "lose_amt", q.optString("lose"),
				"bet_ans_flabel", q.optString("first").replace("{team1}", t1).replace("{team2}", t2),
				"bet_ans_slabel", q.optString("second").replace("{team1}", t1).replace("{team2}", t2),
				"bet_closing_time", start(match).minusMinutes(q.optInt("closes_minutes_before")).format(Backend.STAMP));
	}

	static JSONObject questions(Params p) {
		JSONObject m = match(p.get("game_id"));
		Customer c = Backend.customers.get(p.get("customer_id"));
		if (m == null || c == null) {
			return obj("status", "failed", "message", m == null ? "No such match" : "Please log in again");
		}
		JSONArray list = new JSONArray();
		for (int n = 1; n <= cup().optJSONArray("questions").length(); n++) {
			JSONObject q = question(m, n);
			list.put(Backend.with(q, "my_answer", answers.getOrDefault(c.id + "/" + q.optString("bet_id"), "")));
		}
		return obj("status", "success", "play_coins", String.valueOf(c.coins), "game_id", m.optString("game_id"), "list", list);
	}

	static JSONObject save(Params p) {
		Customer c = Backend.customers.get(p.get("customer_id"));
		String betId = p.get("bet_id");
		JSONObject m = match(p.get("game_id")), q = null;
		for (int n = 1; m != null && n <= cup().optJSONArray("questions").length(); n++) {
			if (question(m, n).optString("bet_id").equals(betId)) {
				q = question(m, n);
			}
		}
		if (c == null) {
			return obj("status", "Please log in again.");
		}
		if (q == null) {
			return obj("status", "No such question.");
		}
		String key = c.id + "/" + betId, answer = p.get("answer");
		if (answers.containsKey(key)) {
			return obj("status", "You have already answered this question.");
		}
		if (!answer.equals(q.optString("bet_ans_flabel")) && !answer.equals(q.optString("bet_ans_slabel"))) {
			return obj("status", "Please choose one of the two answers.");
		}
		if (!LocalDateTime.now().isBefore(LocalDateTime.parse(q.optString("bet_closing_time"), Backend.STAMP))) {
			return obj("status", "Time to play this question is over.");
		}
		int stake = Integer.parseInt(q.optString("lose_amt")); // the app checks play coins against lose_amt
		if (c.coins < stake) {
			return obj("status", "Insufficient play coins.");
		}
		answers.put(key, answer);
		c.coins(m.optString("team1") + " vs " + m.optString("team2") + ": " + q.optString("bet_qus") + " " + answer, -stake, "Debit");
		return obj("status", "Your answer has been locked.", "play_coins", String.valueOf(c.coins));
	}

	static JSONObject coinHistory(Params p) {
		Customer c = Backend.customers.get(p.get("customer_id"));
		if (c == null) {
			return obj("status", "failed", "message", "Please log in again", "list", new JSONArray());
		}
		return obj("status", "success", "list", new JSONArray(c.coinLedger));
	}

	static JSONObject winners() {
		JSONArray list = new JSONArray();
		JSONArray winners = cup().optJSONArray("winners");
		for (int i = 0; i < winners.length(); i++) {
			JSONObject w = winners.optJSONObject(i);
			list.put(obj("desc", w.optString("desc"), "name", w.optString("name"), "location", w.optString("location"),
					"image", Backend.BASE + "wc_winner_image/" + (i + 1) + ".png"));
		}
		return obj("status", "success", "list", list);
	}

	/** Every winner's picture is the app's placeholder, read relative to the project root. */
	static Reply image() {
		byte[] png = Backend.readFile("src/main/res/drawable/user.png");
		if (png == null) {
			Reply r = Reply.text("no image");
			r.code = 404;
			return r;
		}
		return Reply.bytes(png, "image/png");
	}
}
