/*
 * Lists news items and opens a tapped one in the Noticias activity. onCreateView starts
 * LoadNoticiasTask, which shows a progress dialog and parses the news off the main thread with
 * XmlConfigParser. It then attaches a NewsListAdapter and closes the dialog. The newsItems,
 * loadTask and progressDialog fields are shared by the click handler, the task and onDestroyView.
 */
package com.uc.radiotriunfofm;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import player.NewsItem;
import player.RadioStation;

public class NoticiasFragment extends Fragment {
    private View rootView;
    private Bundle args;
    private AlertDialog progressDialog;
    private AlertDialog.Builder progressBuilder;
    private List<NewsItem> newsItems;
    private ListView  listView;
    private LoadNoticiasTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        args = getArguments();
        RadioStation radio = (RadioStation) args.getSerializable("Radio");

        rootView = inflater.inflate(R.layout.noticias_fragment, container, false);
        listView = rootView.findViewById(R.id.lvNoticia);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes newsItems, the same list given to the adapter. Rows exist only
                // after onPostExecute has run, so the list is already set when a row is tapped.
                NewsItem item = newsItems.get(position);
                Intent intent = new Intent(getContext(), Noticias.class);
                intent.putExtra("Noticia",item);
                startActivity(intent);
            }
        });

        (loadTask = new LoadNoticiasTask()).execute();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A load still running is dropped with the view it was for, and so is its dialog.
        loadTask.cancel(true);
        // progressDialog is created in onPreExecute, which runs during execute() inside
        // onCreateView, so it exists by the time the view is destroyed.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    private class LoadNoticiasTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            progressBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity()
                    .getLayoutInflater();
            progressBuilder.setView(inflater.inflate(
                    R.layout.layout_dialog_progress, null));
            progressDialog = progressBuilder.create();
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This runs on a worker thread. The result is passed to onPostExecute only through the
            // shared newsItems field.
            newsItems = new XmlConfigParser(getContext()).parseNews();

            return null;
        }

        /**
         * AsyncTask skips this method once the task is cancelled, so after onDestroyView no
         * adapter is set and the dialog is not dismissed twice.
         */
        protected void onPostExecute(Void v) {

            // Setting up listView adapter
            listView.setAdapter(new NewsListAdapter(getContext(), newsItems));

            progressDialog.dismiss();

            super.onPostExecute(v);

        }
    }

}
