/*
 * Shows a pull-to-refresh list of matches fetched as JSON, either all matches or those of one
 * branch picked by the "datapass" argument. onCreateView starts a JSONAsyncTask and then binds the
 * ListView to an adapter over mac_listesi. The task parses rows off the main thread, appends them
 * to the list it captured when it was built, and notifies the adapter. A refresh puts a fresh list
 * and adapter in place before starting the next task, so each task fills the list on screen at its
 * start. Tapping a row opens that row's kod value as a link.
 */
package com.calsatra.iddaatahmin.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsatra.iddaatahmin.R;
import com.calsatra.iddaatahmin.adapters.MainAdapter;
import com.calsatra.iddaatahmin.adapters.MainModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchFragment extends Fragment {

    ProgressDialog progressDialog;
    ListView listview;
    /**
     * Backing list for the adapter and for the click handler. A refresh replaces it with a new
     * object rather than emptying it in place.
     */
    ArrayList<MainModel> mac_listesi;
    MainAdapter adapter;
    /**
     * Branch filter read from the "datapass" argument. The value "open" selects the unfiltered
     * endpoint; any other value is appended as the brans query value.
     */
    String fullString;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default, container, false);
        if (getArguments() != null) {
            // String.valueOf turns an absent "datapass" entry into the text "null", which would
            // then be sent as brans=null.
            fullString = String.valueOf(getArguments().getSerializable("datapass"));
        }
        mac_listesi = new ArrayList<MainModel>();
        if (fullString.equals("open")){
            try {
                // The task reads mac_listesi when it is constructed, so the list must already be
                // assigned at this point, as it is just above.
                new JSONAsyncTask().execute("https://www.match-api.example/api/Maclar");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                // Example: newInstance("x") makes this fetch .../api/Maclar?brans=x, with the
                // value joined in exactly as given.
                new JSONAsyncTask().execute("https://www.match-api.example/api/Maclar?brans="+fullString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        listview = view.findViewById(R.id.liste);
        // The adapter wraps the same list object the task captured, so appending to that list and
        // calling notifyDataSetChanged makes the rows appear.
        adapter = new MainAdapter(getContext(), R.layout.item_row_new, mac_listesi);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position i indexes the current mac_listesi, the list the current adapter
                    // shows. The row's kod is parsed as a URI and opened with ACTION_VIEW; any
                    // failure, such as no app able to handle it, is swallowed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mac_listesi.get(i).getkod()));
                    startActivity(intent);
                } catch (Exception ignored) {

                }
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                try {
                    // Empties and detaches the old adapter before a new list and adapter take its
                    // place.
                    adapter.clear();
                    listview.setAdapter(null);
                } catch (Exception ignored) {
                }
                // Assigned before the task below is built, so that the task's shown field captures
                // this new list. A fetch still running from earlier keeps filling its own older
                // list.
                mac_listesi = new ArrayList<MainModel>();
                if (fullString.equals("open")){
                    try {
                        // Refresh loads from a different host than the first load, using the same
                        // path and the same "open"/brans rule.
                        new JSONAsyncTask().execute("https://mirror-api.example/api/Maclar");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        new JSONAsyncTask().execute("https://mirror-api.example/api/Maclar?brans="+fullString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                adapter = new MainAdapter(getContext(), R.layout.item_row_new, mac_listesi);
                listview.setAdapter(adapter);

                // The spinner is stopped right after the fetch is started, not when it finishes;
                // the progress dialog covers the wait instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    /**
     * Loads one URL, turns each element of its "maclar" array into a MainModel typed "branch", and
     * reports success or failure to onPostExecute as a Boolean.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {
        // Rows are read into their own list off the main thread and handed to the list that was
        // shown when this fetch started, on the main thread, once the fetch ends.
        final ArrayList<MainModel> rows = new ArrayList<MainModel>();
        final ArrayList<MainModel> shown = mac_listesi;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts; onPostExecute is the call that
            // closes this dialog.
            openProg();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            SharedPreferences sharedPreferences;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            try {

                URL url = new URL(urls[0]);
                Log.d ("API FRAGMENT",String.valueOf(url));
                Charset charset = Charset.forName("UTF-8");
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), charset));
                StringBuilder sb = new StringBuilder();
                String next = null;
                // Lines are joined with no separator. JSON treats the dropped line breaks as
                // whitespace, so parsing is unaffected.
                while ((next = reader.readLine()) != null) {
                    sb.append(next);
                }

                reader.close();
                JSONObject json_data = new JSONObject(sb.toString());
                JSONArray maclar = json_data.getJSONArray("maclar");

                // A missing key in any element makes getString throw a JSONException, and the
                // whole fetch returns false. In that case no rows are shown at all, not only the
                // bad one.
                for (int i = 0; i < maclar.length(); i++) {
                    JSONObject c = maclar.getJSONObject(i);
                    MainModel k = new MainModel();
                    // Unless the "is_vip" preference is true (an absent preference counts as
                    // false), a match whose durum is "baslamadi" gets oran "VIP". Example: a
                    // non-VIP user sees durum "baslamadi" as oran "VIP", and any other durum shows
                    // the server's oran.
                    if (sharedPreferences.getBoolean("is_vip", false) == false){
                        if (c.getString("durum").equals("baslamadi")){
                            k.setoran("VIP");
                        } else {
                            k.setoran(c.getString("oran"));
                        }
                    } else {
                        k.setoran(c.getString("oran"));
                    }
                    k.setid(c.getString("id"));
                    k.setsaat(c.getString("saat"));
                    k.setsportipi(c.getString("bransresim"));
                    k.settakim1(c.getString("takim1"));
                    k.settakim1img(c.getString("lig1resim"));
                    k.settakim2(c.getString("takim2"));
                    k.settakim2img(c.getString("lig2resim"));
                    k.settarih(c.getString("tarih"));
                    k.setlig(c.getString("lig1"));
                    k.setskor(c.getString("skor"));
                    k.setiy(c.getString("iy"));
                    k.setdurum(c.getString("durum"));
                    k.setmatchcode(c.getString("matchcode"));
                    k.setkod(c.getString("playkodu"));
                    // The same rule as for oran above, applied to tahmin: masked matches show "VIP
                    // ÖZEL".
                    if (sharedPreferences.getBoolean("is_vip", false) == false) {
                        if (c.getString("durum").equals("baslamadi")) {
                            k.settahmin("VIP ÖZEL");
                        } else {
                            k.settahmin(c.getString("tahmin"));
                        }
                    } else {
                        k.settahmin(c.getString("tahmin"));
                    }
                    k.settype("branch");
                    rows.add(k);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A fragment that has left its activity (screen left or rotated) has no context for
            // the toast, and its dialog was closed with that screen.
            if (!isAdded()) return;
            closeProg();
            if (!result) {
                Toast.makeText(getContext(), getResources().getString(R.string.macyk), Toast.LENGTH_LONG).show();

            } else {
                // Rows reach the UI only here, on the main thread, and only when every element
                // parsed.
                shown.addAll(rows);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a new dialog on every call and keeps only the latest one in progressDialog, which is
     * the one closeProg cancels.
     */
    public void openProg() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    public void closeProg() {
        if (progressDialog != null)
            progressDialog.cancel();
    }
    /**
     * Stores s as a Serializable under "datapass", the key and form that onCreateView reads back
     * into fullString.
     */
    public static BranchFragment newInstance(String s) {
        BranchFragment myFragment = new BranchFragment();
        Bundle args = new Bundle();
        args.putSerializable("datapass", s);
        myFragment.setArguments(args);
        return myFragment;
    }
}
