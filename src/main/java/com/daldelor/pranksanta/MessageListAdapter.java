/*
 * Adapts a list of strings to a list view by inflating list_message rows and setting each string
 * into the row's text view. Each row view keeps its looked-up text view in a ViewHolder stored as
 * the view's tag, so findViewById runs once per row view rather than once per bind.
 */
package com.daldelor.pranksanta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MessageListAdapter extends ArrayAdapter<String> {

    /**
     * values becomes the adapter's backing list; list_message is also given to the superclass as
     * the row layout.
     */
    public MessageListAdapter (Context context, ArrayList<String> values) {
        super(context, R.layout.list_message, values);
    }

    // View lookup cache
    private static class ViewHolder {

        TextView message;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        String msg = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;

        // New row: inflated without attaching it to the parent, because the list view attaches
        // rows itself; then its text view is cached.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_message, parent, false);


            viewHolder.message = convertView.findViewById(R.id.txtMessageText);

            result = convertView;
            convertView.setTag(viewHolder);

        } else {
            // Recycled row: its tag was set when the row was first created above.
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }



        viewHolder.message.setText(msg);


        // Return the completed view to render on screen
        return result;
    }

}
