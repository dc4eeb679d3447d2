/*
 * Checks the album launcher and its grid layout manager under Robolectric. One test starts
 * MainActivity, flushes the main looper, checks that the album list holds 34 entries, and checks
 * that tapping one starts its player screen. The others size a bare RecyclerView at a multiple of
 * the screen width and read how many columns ColumnGridLayoutManager chose, once with tablet
 * qualifiers and once on the default device.
 */
package com.fenretro.KumpulanMp3Dangdut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsAllAlbumsAndTapOpensOne() {
        // setupActivity runs the lifecycle up to resumed, and idling the main looper then runs any
        // posted work, so the list is laid out and its view holders exist.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.album_list);
        assertEquals(34, list.getAdapter().getItemCount());
        // Adapter positions start at 0, so position 4 is the fifth album, labelled "Album 05".
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(4);
        assertEquals("Album 05", ((TextView) holder.itemView).getText().toString());
        holder.itemView.performClick();
        // Robolectric records the started activity instead of launching it, so the test reads the
        // target class of the recorded intent.
        assertEquals(activity.getPackageName() + ".Audioplayer_1592188159_f0a276fb14",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // On a tablet the columns keep the width of the screen split into 2: 4 of them in a list twice
    // the screen's width, 1 in a list half as wide. On a phone the given 2 stay.
    private int columnsOfList(int width) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(manager);
        // With a screen 1280 wide, width 4 gives a list 2560 wide and width 1 gives 640;
        // multiplying before dividing keeps width 4 at exactly twice the screen.
        activity.setContentView(list, new FrameLayout.LayoutParams(width * ScreenUtil.getScreenWidth(activity) / 2, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms that layout gave the list this width before its span count is read.
        assertEquals(width * ScreenUtil.getScreenWidth(activity) / 2, list.getWidth());
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletPicksColumnsForListWidth() {
        assertEquals(4, columnsOfList(4));
        assertEquals(1, columnsOfList(1));
    }

    @Test
    public void phoneKeepsGivenColumns() {
        // Without qualifiers the default device is not a tablet, so even a list twice the screen's
        // width keeps the 2 columns it was given.
        assertEquals(2, columnsOfList(4));
    }
}
