/*
 * Checks that a screen from the base library runs with the app's merged resources. Its title shows
 * the library's string, its list is a RecyclerView, and the library's view id has the same value
 * as the app's. A title-bar loading state shown after a full-screen one must also give the title
 * back.
 */
package com.lc.baselib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.R;
import com.lc.baselib.media.PhotoAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    @Test
    public void baselibScreenInflatesItsLayoutUnderTheTitleBar() {
        PhotoAlbumActivity act = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        assertEquals(act.getString(R.string.select_album), ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(act.findViewById(R.id.rv_photoalbum) instanceof RecyclerView);
        // The library's and the app's R classes must agree on this id, or views inflated through
        // one could not be found through the other.
        assertEquals(R.id.rv_photoalbum, com.lc.electrician.R.id.rv_photoalbum);
    }

    @Test
    public void titleLoadingAfterFullScreenLoadingGivesTheTitleBack() {
        PhotoAlbumActivity act = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        // A full-screen loading state is shown and hidden, then a title-bar one; after the second
        // hideLoading the title must read select_album again.
        act.showState(act.loadingState);
        act.hideLoading();
        act.showState(act.titleLoadingState);
        act.hideLoading();
        assertEquals(act.getString(R.string.select_album), ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
    }
}
