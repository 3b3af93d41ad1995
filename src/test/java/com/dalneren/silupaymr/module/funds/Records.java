/*
 * Helpers shared by the record, funds and merchant tests. main logs in through the login screen,
 * and row and shown find the visible content view under the main screen. The text overloads read a
 * TextView either from a view or from a list row built by the adapter. tip and nextPages wait on
 * toasts, which is how the screens show gateway answers. scrollToEnd makes a list appear to come
 * to rest at its end by calling the screen's own scroll listener with that state.
 */
package com.dalneren.silupaymr.module.funds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneren.silupaymr.module.funds.adapter.Item;
import com.dalneren.silupaymr.module.main.MainActivity;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the record, funds and merchant tests share: the seeded merchants and a few looks at the screens. */
public final class Records {
	/** Seeded with trades of today and of 40 to 55 days ago, settles of two months and frozen records. */
	public static final String RICH = "888000000000002";
	/** Seeded with nothing. */
	public static final String EMPTY = "888000000000003";

	private Records() {
	}

	/** Logs the merchant in through the login screen and returns the main screen. */
	public static MainActivity main(String merchant) {
		Activity login = App.toLogin();
		App.login(login, merchant, App.PASSWORD);
		return (MainActivity) App.next(login);
	}

	/** Keeps the login but stores another secret key, as Login would: the gateway refuses every sign. */
	public static void badKey() {
		CommonPreference p = CommonPreference.getInstance();
		// Every field but the secret key is read back, so the session stays logged in while
		// signing changes.
		p.login(p.getMerchantName(), p.getMerchantNo(), p.getTerminalInfo(), p.getAppKey(), p.getPassword(),
				"wrongwrongwrongwrongwron", "");
	}

	/** Opens a menu row and returns the content screen it shows once it shows the title. */
	public static View row(MainActivity main, int row, String title) {
		main.findViewById(row).performClick();
		// The title is checked inside a wait because the content screen may appear only after the
		// click is handled.
		App.waitFor(title, () -> title.equals(text(shown(main), R.id.public_title_tv)));
		return shown(main);
	}

	/**
	 * Returns the first child of the content frame that is shown, or null when none is.
	 */
	public static View shown(MainActivity main) {
		ViewGroup content = main.findViewById(R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).isShown()) {
				return content.getChildAt(i);
			}
		}
		return null;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of a view in the list's row as the adapter draws it. */
	public static String text(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so rows not on screen can be
		// read too.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Waits for the gateway's answer shown as a tip, and takes it. */
	public static String tip() {
		App.waitFor("a tip", () -> ShadowToast.getTextOfLatestToast() != null);
		String tip = ShadowToast.getTextOfLatestToast();
		// Reset so a later tip call waits for a new toast instead of returning this one.
		ShadowToast.reset();
		return tip;
	}

	public static void assertEmpty(Activity screen, String text) {
		App.waitFor("the empty text", () -> screen.findViewById(R.id.rl_no_data).isShown());
		assertEquals(text, text(screen.findViewById(R.id.rl_no_data), R.id.info));
	}

	/** Rests the list on its end page after page until the gateway has no further page. */
	public static void nextPages(ListView list) {
		while (true) {
			// Each round counts the rows, fakes the end of the list, then waits until rows are
			// added or a toast appears. For example, with 10 rows a page of 10 makes 20 and the
			// loop repeats. The next round at 20 gets only a toast, which must be 无更多数据, and the
			// loop returns.
			int before = scrollToEnd(list);
			App.waitFor("the next page", () -> list.getAdapter().getCount() > before || ShadowToast.getTextOfLatestToast() != null);
			if (list.getAdapter().getCount() == before) {
				assertEquals("无更多数据", tip());
				return;
			}
		}
	}

	/** The rows of an Item list that are records, not headers. */
	public static int records(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only Item.ITEM rows count, so section headers such as the sums are left out.
			n += ((Item) list.getAdapter().getItem(i)).getType() == Item.ITEM ? 1 : 0;
		}
		return n;
	}

	/** The list comes to rest on its last row, as after a fling; returns the rows then. */
	public static int scrollToEnd(ListView list) {
		// An earlier toast would otherwise satisfy the wait in nextPages at once.
		ShadowToast.reset();
		final ListAdapter rows = list.getAdapter();
		// A ListView that is never attached, whose count and last visible position both report the
		// real adapter's last row. A listener that compares the last visible position with the
		// count therefore sees the list at its end.
		AbsListView atEnd = new ListView(list.getContext()) {
			@Override
			public int getCount() {
				return rows.getCount();
			}

			@Override
			public int getLastVisiblePosition() {
				return rows.getCount() - 1;
			}
		};
		// The listener is held in a different field for PinnedSectionListView than for a plain
		// ListView, so the field name is chosen by type.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list,
				list instanceof PinnedSectionListView ? "mDelegateOnScrollListener" : "mOnScrollListener");
		l.onScrollStateChanged(atEnd, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// This is the count before any next page arrives, since the load answers later.
		return rows.getCount();
	}
}
