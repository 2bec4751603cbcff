/*
 * Backs the list on SmsSharePreviewActivity with that activity's shareInfos, one row per
 * ForecastNotice. Each row gets a background chosen by the notice's valid flag, its name, and a
 * notice text built from the DataManager forecast for its area and hour. The row position is
 * stored as the view tag, and fresh click and long-click listeners read it back to open the
 * settings screen for that entry. The adapter keeps no copy of the list, so changes to shareInfos
 * show once the list is redrawn.
 */
package com.mivaro.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.ForecastNotice;
import com.mivaro.weather.R;
import com.mivaro.weather.function.AutoTextView;

class SmsShareAdapter extends BaseAdapter {

    final SmsSharePreviewActivity activity;
    LayoutInflater inflater;

    public SmsShareAdapter(SmsSharePreviewActivity activity) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Count and items read shareInfos live, and item ids are plain positions.
        return activity.shareInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.shareInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; every field below is set again, so nothing from its
        // former position stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sms_share_preview_item,
                    null);
        }

        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.bk);
        if (((ForecastNotice) getItem(position)).valid) {
            ll.setBackgroundResource(R.drawable.sms_share_on);
        } else {
            ll.setBackgroundResource(R.drawable.sms_share_off);
        }
        AutoTextView tv = (AutoTextView) convertView
                .findViewById(R.id.sms_content);

        // The forecast map is keyed by area, the same string shown in the error text.
        String content = ForecastNotice.buildNoticeText(activity, ((ForecastNotice) activity.shareInfos
                        .get(position)).area,
                DataManager.getInstance().getForecastMap().get(
                        ((ForecastNotice) activity.shareInfos.get(position)).area),
                ((ForecastNotice) activity.shareInfos.get(position)).hour);

        // When no text can be built, the error string is formatted with area instead.
        tv.setText(content == null ? String.format(activity.getResources()
                        .getString(R.string.share_preview_error),
                ((ForecastNotice) activity.shareInfos.get(position)).area) : content);
        // The tag carries the position to SmsShareItemClickListener, which uses it to index
        // shareInfos.
        convertView.setTag(position);
        convertView.setOnClickListener(new SmsShareItemClickListener(this));
        convertView
                .setOnLongClickListener(new SmsShareItemLongClickListener(this));
        TextView tvName = (TextView) convertView.findViewById(R.id.share_name);
        tvName.setText(((ForecastNotice) getItem(position)).name);
        return convertView;
    }
}
