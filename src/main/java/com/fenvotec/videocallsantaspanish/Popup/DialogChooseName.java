/*
 * Lets the user pick one of the name variants stored for a downloaded name. onCreate reads the
 * "download_name" extra before bindViews, because bindViews formats it for the header and
 * loadNames queries ManagerHelper with it. Each result becomes a NameItem row with a radio button
 * in a RecyclerView. The inner adapter keeps the checked row in selectedIndex and copies its label
 * into the activity's selectedName. The OK button gets its own listener built with this activity.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.model.NameItem;
import com.fenvotec.videocallsantaspanish.manager.ManagerHelper;
import com.fenvotec.videocallsantaspanish.text.NameFormatter;

import java.util.ArrayList;
import java.util.List;

public class DialogChooseName extends Activity {

    String downloadName;
    String selectedName;
    final String tag = DialogChooseName.class.getName();
    RecyclerView recyclerView;
    RelativeLayout scrollDownButton;
    AppCompatTextView nameTextView;
    ImageButton closeButton;
    ImageView okButton;
    ChooseNameAdapter adapter;
    List<NameItem> nameItems = new ArrayList<>();

    /**
     * Raw query results with a space added before "(", in the same order as nameItems.
     */
    String[] names;

    View.OnClickListener clickListener = new NameChooseClickListener(this);

    private void readIntentExtras() {
        Intent intent = getIntent();
        downloadName = intent.getStringExtra("download_name");
    }

    /**
     * Must run after setContentView; loadNames comes last because it needs recyclerView already
     * bound.
     */
    private void bindViews() {

        closeButton = findViewById(R.id.btn_choose_name_close);
        closeButton.setOnClickListener(clickListener);

        nameTextView = findViewById(R.id.name_txt);
        nameTextView.setText(NameFormatter.format(downloadName));

        recyclerView = findViewById(R.id.choose_name_recyclerview);

        scrollDownButton = findViewById(R.id.choose_name_scroll_down);
        scrollDownButton.setOnClickListener(clickListener);

        okButton = findViewById(R.id.choose_name_ok);
        okButton.setOnClickListener(new NameOkListener(this));

        loadNames();
    }

    private void loadNames() {
        // The helper is opened before getNames queries it.
        ManagerHelper.getInstance(getApplicationContext()).open();
        List<String> data = ManagerHelper.getInstance(this).getNames(downloadName);
        names = new String[data.size()];
        // count always equals i, so names[i] on the formatting line reads the value just written.
        int count = 0;

        for (int i = 0; i < data.size(); i++) {

            names[count] = data.get(i);

            // For example "Name(2)" becomes "Name (2)"; a value without "(" is kept as is.
            if (names[count].contains("(")) {

                names[count] = names[count].replace("(", " (");
            }

            ++count;

            // Rows show the formatted, spaced value rather than the raw query result.
            NameItem item = new NameItem(NameFormatter.format(names[i]));
            nameItems.add(item);
        }

        // The adapter keeps this same list, not a copy.
        adapter = new ChooseNameAdapter(this, nameItems);

        recyclerView.addOnScrollListener(new NameScrollListener(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.popup_name_choose);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        readIntentExtras();

        bindViews();
    }

    /**
     * Non-static inner class, so binding can write the activity's selectedName directly.
     */
    public class ChooseNameAdapter extends RecyclerView.Adapter<ChooseNameAdapter.NameViewHolder> {

        List<NameItem> items;
        Context context;
        /**
         * Starts at 0, so the first row shows as checked before the user touches anything;
         * NameItemClickListener gets both the holder and this adapter.
         */
        int selectedIndex = 0;

        public ChooseNameAdapter(Context context, List<NameItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public NameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //obtain the view using the LayoutInflater
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_name_choose, null);
            // Inflating with a null parent drops the layout's root parameters, so full width and
            // content height are set here by hand.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //obtain the NameViewHolder using the view
            NameViewHolder holder = new NameViewHolder(view);
            //finally return the view
            return holder;
        }

        @Override
        public void onBindViewHolder(NameViewHolder holder, final int position) {
            //get the name item at the position

            NameItem item = items.get(position);

            holder.nameLabel.setText(item.getName());

            // Every bind sets the check from selectedIndex, so a recycled row never keeps an old
            // checked state.
            holder.radioButton.setChecked(selectedIndex == position);

            // Runs on every bind whatever the position, so selectedName follows selectedIndex once
            // any row is shown; with no items nothing is bound and selectedName stays null.
            selectedName = items.get(selectedIndex).getName();
        }

        @Override
        public int getItemCount() {
            //return the total size of the list
            return items != null ? items.size() : 0;
        }

        //view holder for name items
        class NameViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView nameLabel;
            RadioButton radioButton;

            public NameViewHolder(View itemView) {
                super(itemView);

                nameLabel = itemView.findViewById(R.id.item_choose_name_txt);
                radioButton = itemView.findViewById(R.id.item_choose_name_radio);
                radioButton.setOnClickListener(new NameItemClickListener(this, ChooseNameAdapter.this));

            }
        }
    }
}
