/*
 * Inflates the menu resource into a standalone MenuBuilder, which serves as a Menu with no action
 * bar, and lists its items in a RecyclerView that fills the sheet. Row positions match item
 * indexes, so a tap at position i hands menu.getItem(i) to listener. The menu is fixed after
 * construction, and listener must be set before the first tap.
 */
package com.wellaren.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.clicks.ItemClickSupport;

/**
 * A bottom sheet listing a menu's items; the tapped item goes to the listener.
 */
public class MenuBottomSheetDialog extends BottomSheetDialog {
    public final Menu menu;
    public MenuItem.OnMenuItemClickListener listener;

    public MenuBottomSheetDialog(Context context, int menuResource) {
        super(context);
        // Built outside any activity menu, so its items appear only in this list.
        menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(menuResource, menu);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row is the platform's one-line list layout, whose root is the TextView that
                // binding casts to.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(menu.getItem(position).getTitle());
            }

            @Override
            public int getItemCount() {
                // One row per menu item, so positions run from 0 to size minus 1.
                return menu.size();
            }
        });
        // The position reported for a tap is used directly as the menu index.
        ItemClickSupport.obtain(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view) {
                // The listener's return value is ignored; nothing here dismisses the sheet.
                listener.onMenuItemClick(menu.getItem(position));
            }
        });
        // The list is the sheet's whole content.
        setContentView(recyclerView);
    }
}
