/*
 * Backs a list view of news items. Each row is inflated from listview_adapter and filled with the
 * item's image, title and date. The list is used as given, and a row's ID is just its position.
 */
package com.uc.radiotriunfofm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import player.NewsItem;

public class NewsListAdapter extends BaseAdapter {

    private Context context;
    private List<NewsItem> items;
    private NewsItem currentItem;

    NewsListAdapter(Context ctx, List<NewsItem> items){
        this.context = ctx;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Overwritten on every call, so it holds only the row bound last.
        currentItem = items.get(position);

        // A fresh row is inflated on each call and convertView is ignored. The null root means the
        // layout is not measured against parent at inflation.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_adapter, null);

        ImageView ivNoticiaPhoto = view.findViewById(R.id.ivNoticia);
        TextView tvTitulo = view.findViewById(R.id.tvTituloNoticia);
        TextView tvData = view.findViewById(R.id.tvDataNoticia);

        ivNoticiaPhoto.setImageBitmap(currentItem.getImage());
        tvTitulo.setText(currentItem.getTitle());
        tvData.setText(currentItem.getDate());
        return view;
    }
}
