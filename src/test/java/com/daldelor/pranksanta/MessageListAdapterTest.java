/*
 * Checks that MessageListAdapter inflates a row when given none, and that when given a recycled
 * row it returns that same view refilled with the new message.
 */
package com.daldelor.pranksanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class MessageListAdapterTest extends AppTestBase {

    @Test
    public void fillsNewRowAndReusesRecycledOne() {
        MessageListAdapter adapter = new MessageListAdapter(context, new ArrayList<>(Arrays.asList("Ho ho ho", "Merry Christmas")));
        ListView parent = new ListView(context);
        View row = adapter.getView(0, null, parent);
        assertEquals("Ho ho ho", text(row.findViewById(R.id.txtMessageText)));
        // assertSame shows that the convertView is reused rather than inflated again.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("Merry Christmas", text(row.findViewById(R.id.txtMessageText)));
    }
}
