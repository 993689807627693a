/*
 * Binds a list of MainModel match predictions to list rows, reusing row views through a ViewHolder
 * kept in each view's tag. What a row shows depends on the model's durum value and on the is_vip
 * flag that VIPActivity writes to default shared preferences. For a match whose durum is
 * "baslamadi", non-VIP users see a prompt, and tapping the prediction area opens VIPActivity; VIP
 * users see a not-started message instead. For any other durum the row shows half-time and final
 * scores and a status icon, and a tap shows a toast.
 */
package com.calsatra.iddaatahmin.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.calsatra.iddaatahmin.R;
import com.calsatra.iddaatahmin.VIPActivity;

import java.util.ArrayList;

public class MainAdapter extends ArrayAdapter<MainModel> {
    private LayoutInflater vi;
    /**
     * Layout id of one row, inflated for each new row view.
     */
    private int Resource;
    /**
     * The same list passed to the superclass, read by position in getView.
     */
    private ArrayList<MainModel> mainModels;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView tarih;
        TextView takimlar;
        TextView oran;
        TextView skor;
        TextView tahmin;
        ImageView status_img;
        TextView matchcode;
        SmartImageView sportipi;
        TextView ligtipi;

        RelativeLayout tahminrelative;
        RelativeLayout left;
        TextView saat;


    }

    public MainAdapter(Context context, int resource, ArrayList<MainModel> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        mainModels = objects;
        SharedPreferences prefs = context.getSharedPreferences("bdc6a9d55a26ee383a9b5e7bf8e42c83", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.apply();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // stored in the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(Resource, null);
            holder.tarih = convertView.findViewById(R.id.tarih);
            holder.saat = convertView.findViewById(R.id.saat);
            holder.takimlar = convertView.findViewById(R.id.takimlar);
            holder.oran = convertView.findViewById(R.id.oran);
            holder.tahmin = convertView.findViewById(R.id.tahmin);
            holder.skor = convertView.findViewById(R.id.skor);
            holder.matchcode = convertView.findViewById(R.id.matchcode);
            holder.status_img = convertView.findViewById(R.id.status_img);
            holder.sportipi = convertView.findViewById(R.id.sportipi);
            holder.ligtipi = convertView.findViewById(R.id.ligtipi);
            holder.tahminrelative = convertView.findViewById(R.id.tahminrelative);
            holder.left = convertView.findViewById(R.id.left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Read on every bind, so a change to is_vip shows the next time a row is drawn.
        final SharedPreferences getPreference = PreferenceManager.getDefaultSharedPreferences(getContext());
        holder.tarih.setText(mainModels.get(position).gettarih());
        holder.saat.setText(mainModels.get(position).getsaat());
        holder.takimlar.setText(mainModels.get(position).gettakim1() + " - " + mainModels.get(position).gettakim2());
        holder.oran.setText(mainModels.get(position).getoran());
        // durum must not be null here, since equals is called on it.
        if (mainModels.get(position).getdurum().equals("baslamadi")) {
            if (!getPreference.getBoolean("is_vip", false)){
                holder.skor.setText(getContext().getResources().getString(R.string.vip_become));
            }else {
                holder.skor.setText(getContext().getResources().getString(R.string.match_not_started));
            }
        } else {
            // For example, iy "1-0" and skor "2-1" give the first_round text, then "1-0 / 2-1",
            // then the final_round text.
            String iysonuc = getContext().getResources().getString(R.string.first_round) + mainModels.get(position).getiy() + " / " + mainModels.get(position).getskor() + getContext().getResources().getString(R.string.final_round);
            holder.skor.setText(iysonuc);
        }
        holder.matchcode.setText(mainModels.get(position).getmatchcode());
        holder.tahmin.setText(mainModels.get(position).gettahmin());
        holder.ligtipi.setText(mainModels.get(position).getlig());
        holder.sportipi.setImageUrl(mainModels.get(position).getsportipi());
        // A new listener replaces the one a recycled row had, and it captures this bind's
        // position.
        holder.tahminrelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A VIP user who taps a match that has not started gets no action.
                if (mainModels.get(position).getdurum().equals("baslamadi")) {
                    if (!getPreference.getBoolean("is_vip", false)) {
                        Intent intent = new Intent(getContext(), VIPActivity.class);
                        getContext().startActivity(intent);
                    }
                } else {
                    // Any durum other than "baslamadi" is appended to the this_match text and
                    // shown as the toast.
                    String inputText = getContext().getResources().getString(R.string.this_match) + mainModels.get(position).getdurum();
                    Toast.makeText(getContext(), inputText, Toast.LENGTH_SHORT).show();
                }

            }
        });
        if (mainModels.get(position).getdurum().equals("baslamadi")) {
            holder.status_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.baslamadi));
        } else {
            // TUTTU and YATTI are compared after upper-casing, so lower-case values from the data
            // also match.
            if (mainModels.get(position).getdurum().toUpperCase().equals("TUTTU")) {
                holder.status_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tuttu));
            } else {
                if (mainModels.get(position).getdurum().toUpperCase().equals("YATTI")) {
                    holder.status_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.yatti));
                }
            }
        }
        // type must not be null; rows of type "results" get the colorTrend background on the left
        // area.
        if (mainModels.get(position).gettype().equals("results")) {
            holder.left.setBackgroundColor(getContext().getResources().getColor(R.color.colorTrend));
        }
        return convertView;
    }
}
