/*
 * Drives the cricket game screens through Driver's helpers the way a user taps them, while the
 * server works out the answers and coin counts. The helpers below share the question dialog
 * through ShadowDialog.getLatestDialog, so answer and clickFirstOption only work right after a
 * tapRow on a question has opened one.
 */
package com.obdato.mobipaycash;

import static com.obdato.mobipaycash.Driver.click;
import static com.obdato.mobipaycash.Driver.next;
import static com.obdato.mobipaycash.Driver.nextIntent;
import static com.obdato.mobipaycash.Driver.open;
import static com.obdato.mobipaycash.Driver.shows;
import static com.obdato.mobipaycash.Driver.tapRow;
import static com.obdato.mobipaycash.Driver.waitFor;
import static com.obdato.mobipaycash.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The World Cup game: matches, questions, locked answers, coin history, winners, prizes and rules. */
@RunWith(RobolectricTestRunner.class)
public class WorldCupTest {

	@Test
	public void answerStakesCoinsAndGameScreensOpen() throws Exception {
		Driver.newUser("player@wc.test");
		Activity home = open(HomeActivity.class);
		click(home, R.id.home_worldcup);
		Activity cup = next(WorldCup2015.class);
		click(cup, R.id.click2play_btn);
		Activity matches = next(Click2Play.class);
		// The list fills only after the matches arrive, so the test waits for all nine rows before
		// reading any.
		waitUntil("the matches", () -> list(matches, R.id.c2p_listView1).getCount() == 9);
		assertTrue(shows(matches, "Match 1"));

		Activity match = openMatch(matches, 0);
		assertTrue(shows(match, "CSK") && shows(match, "MI") && shows(match, "Who will win the toss?"));
		tapRow(match, R.id.mq_listView1, 0);
		Dialog popup = ShadowDialog.getLatestDialog();
		// The popup's four fields are the question, the first option, the second option and the
		// stake; a stake of 100 shows as -100.
		assertEquals("Who will win the toss? CSK MI -100", text(popup, R.id.wc_cp_r1c1V1) + " "
				+ text(popup, R.id.wc_cp_r3c2v2) + " " + text(popup, R.id.wc_cp_r3c3v3) + " " + text(popup, R.id.wc_cp_r3c4v4));
		Activity reopened = answer();
		assertTrue(shows(reopened, "CSK") && shows(reopened, "MI"));
		// A balance of 400 after a 100 stake means a new user starts with 500 play coins, a figure
		// the second test also relies on.
		waitFor(reopened, "PLAY COINS : 400");

		click(reopened, R.id.mq_coin_his);
		Activity history = next(CoinHistory.class);
		waitFor(history, "CSK vs MI: Who will win the toss? CSK");
		assertTrue(shows(history, "400") && shows(history, "Debit"));

		// The WorldCup2015 activity from earlier is still open, so its other buttons are tapped
		// directly, and each is checked on the screen it starts.
		click(cup, R.id.winner);
		waitFor(next(WinnerList.class), "Rahul Sharma");
		click(cup, R.id.prizes);
		assertTrue(shows(next(PrizeList.class), "Samsung Note-4"));
		click(cup, R.id.how2play_btn);
		assertTrue(shows(next(How2Play.class), "One answer per question"));
		click(cup, R.id.livescore);
		// Live score leaves the app, so the test reads the view intent it started rather than a
		// new screen.
		Intent browser = nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.espncricinfo.com/", String.valueOf(browser.getData()));
	}

	@Test
	public void closedRepeatedAndUnaffordableQuestionsAreRefused() throws Exception {
		Driver.newUser("refused@wc.test");
		Activity matches = open(Click2Play.class);
		waitUntil("the matches", () -> list(matches, R.id.c2p_listView1).getCount() == 9);

		// game 9 is today; the client compares the closing time with the clock
		Activity today = openMatch(matches, 8);
		tapRow(today, R.id.mq_listView1, 0);
		assertTrue(shows(today, "Time to Play this Question is over"));

		// the client lets an answered question be played again; the stand-in refuses it
		tapRow(openMatch(matches, 0), R.id.mq_listView1, 1);
		Activity first = answer();
		// Row 1 stakes 200, which leaves 500 - 200 = 300.
		waitFor(first, "PLAY COINS : 300");
		// Tapping the answered question again still opens its dialog; only the save is refused,
		// and waitFor waits for that refusal.
		tapRow(first, R.id.mq_listView1, 1);
		clickFirstOption();
		waitFor(first, "You have already answered this question.");

		// 200 more staked on match 2 leaves 100, less than match 3's 200 stake
		tapRow(openMatch(matches, 1), R.id.mq_listView1, 1);
		waitFor(answer(), "PLAY COINS : 100");
		Activity third = openMatch(matches, 2);
		tapRow(third, R.id.mq_listView1, 1);
		// This is checked without waiting, because the refusal shows as soon as the row is tapped.
		assertTrue(shows(third, "Insufficient Play Coins"));
	}

	/** Taps a match in Click2Play and waits for its questions. */
	private static Activity openMatch(Activity matches, int row) {
		// Rows count from 0 in list order, so row 0 is Match 1 and row 8 is the ninth game.
		tapRow(matches, R.id.c2p_listView1, row);
		Activity match = next(MatchQues.class);
		waitUntil("the questions", () -> list(match, R.id.mq_listView1).getCount() == 4);
		return match;
	}

	/** Picks the first answer in the open question dialog and opens the MatchQues the app reopens. */
	private static Activity answer() {
		// Saving an answer makes the app start MatchQues afresh, so the caller gets that new
		// activity, not the one it tapped.
		clickFirstOption();
		return next(MatchQues.class);
	}

	private static void clickFirstOption() {
		// wc_cp_r3c2v2 is the first answer option, the one the first test reads as CSK.
		ShadowDialog.getLatestDialog().findViewById(R.id.wc_cp_r3c2v2).performClick();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}
}
