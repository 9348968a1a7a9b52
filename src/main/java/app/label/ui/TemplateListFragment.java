/*
 * Lists label templates in a grid and opens LabelPrintActivity for the tapped card. onCreateView
 * fixes the directory paths, and onViewCreated finds the views, creates the repository and starts
 * TemplateLoadTask, whose onPostExecute builds the adapter for the current source. onResume,
 * pull-to-refresh and load-more then reload the list; cloud listings run on worker threads and
 * hand the adapter its new list through refreshGrid.post. userTemplates is shared by the cloud
 * paths, and itemList and localTemplates by the local ones.
 */
package app.label.ui;

import util.BitmapUtil;
import utils.FileUtils;
import app.util.NetworkChecker;
import utils.PackageUtils;
import app.model.LabelItem;
import config.AppConfig;
import app.data.OssUploader;
import app.imagecache.TemplateAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.GridViewWithHeaderAndFooter;
import com.pelveZa.printer.views.CustomView.SwipeRefGridView;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

/**
 * Shows label templates from one of two sources, chosen everywhere by AppConfig.username: when it
 * is non-null, folders listed through the static repository; when it is null, file names under
 * AppConfig.rootPath plus templateDirs[0].
 */
public class TemplateListFragment extends Fragment{
    /**
     * Static, so it outlives one fragment instance; onViewCreated replaces it whenever the network
     * is connected.
     */
    private static OssUploader repository;
    /**
     * The list the local adapter wraps. It is cleared and refilled in place so the adapter sees
     * changes after notifyDataSetChanged, and it is null until onViewCreated.
     */
    private List itemList=null;
    /**
     * Cloud entries. Each load replaces this with a new list, so the adapter sees a load only
     * after setItems.
     */
    private ArrayList userTemplates = new ArrayList<>();
    private SwipeRefGridView refreshGrid;
    private Intent intent=new Intent();
    private ImageView logoView;
    private TopBar topBar;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * Suffixes that onCreateView joins to a prefix to fill templateDirs at the same index.
     */
    public final String[] relativeDirs = {"/template"};
    public final String[] templateDirs = {"/template"};
    private String currentPath;
    /**
     * Prefixes for the cloud listing; loadUserTemplates lists each one in turn and adds all
     * results to one list.
     */
    public final String[] basePaths = {AppConfig.username+"/template/"};
    private ArrayList localTemplates =new ArrayList();
    /**
     * Only one of the two adapters is created, by TemplateLoadTask, depending on whether a
     * username is set.
     */
    private TemplateAdapter<LabelItem> localAdapter=null;
    private TemplateAdapter<String> userAdapter =null;
    private void setupItemClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(), LabelPrintActivity.class);
                if(AppConfig.username!=null){
                    // Reads the cloud path from the tapped card's btn_button6 tag rather than from
                    // the position.
                    String tag = (String) view.findViewById(R.id.btn_button6).getTag();
                    intent.putExtra("LabelUserTemplateMap",tag);
                }else {
                    intent.putExtra("LabelLocalTemplateMap",(String) localTemplates.get(position));
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Refresh reloads from the start and load-more appends a page. Both list on a new Thread and
     * finish by stopping the refresh or loading indicator inside refreshGrid.post.
     */
    private void setupListeners() {
        refreshGrid.setColorSchemeResources(R.color.orange_dark);
        refreshGrid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.username != null) {
                            // A null key starts a fresh list rather than appending.
                            loadUserTemplates(null);
                            refreshGrid.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        userAdapter.setItems(userTemplates);
                                        userAdapter.notifyDataSetChanged();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs even when setItems throws, so the spinner always
                                    // stops.
                                    refreshGrid.setRefreshing(false);
                                }
                            });
                        } else {
                            // Replaced on the worker thread; itemList, the adapter's list, is
                            // cleared and refilled from it only later, in the posted runnable.
                            localTemplates = FileUtils.listFilePaths(getContext(), AppConfig.rootPath + templateDirs[0]);
                            refreshGrid.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing and refilling keeps the same list object the local
                                    // adapter holds, so notifyDataSetChanged shows the new files.
                                    itemList.clear();
                                    for (int i = 0; i < localTemplates.size(); i++) {
                                        itemList.add(new LabelItem((String) localTemplates.get(i)));
                                    }
                                    localAdapter.notifyDataSetChanged();
                                    refreshGrid.setRefreshing(false);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        refreshGrid.setOnLoadListener(new SwipeRefGridView.OnLoadListener() {
            @Override
            public void onLoad() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Pages only once more than one entry is loaded; the last listed entry is
                        // the key that listFiles continues after.
                        if (AppConfig.username != null && userTemplates.size() > 1) {
                            String lastKey = (String) userTemplates.get(userTemplates.size() - 1);
                            loadUserTemplates(lastKey);

                            // Stops the loading indicator only after the adapter has the new list.
                            postUserTemplates(() -> refreshGrid.setLoading(false));
                        } else {
                            // Even with nothing to page, the loading indicator must still be
                            // stopped on the main thread.
                            refreshGrid.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshGrid.setLoading(false);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }



    /** Shows the loaded cloud templates and then runs done, if any, on the main thread. */
    private void postUserTemplates(Runnable done) {
        refreshGrid.post(() -> {
            try {
                userAdapter.setItems(userTemplates);
            } catch (IOException e) {
                e.printStackTrace();
            }
            userAdapter.notifyDataSetChanged();
            // done may be null, as onResume passes it.
            if (done != null) done.run();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.label_fragment, container, false);
        if (AppConfig.username != null) {
            for(int i = 0; i < templateDirs.length; i++) {
                // For a username of "u1" this gives "/examplevendor/u1/template".
                templateDirs[i] = "/examplevendor/" + AppConfig.username +relativeDirs[i];
            }
            // The user may be restored after this fragment was built.
            basePaths[0] = AppConfig.username + "/template/";
        }else {
            for(int i = 0; i < templateDirs.length; i++) {
                // With no username, templateDirs[0] becomes "/labelmaker/local/template", which is
                // appended to AppConfig.rootPath for the local listing.
                templateDirs[i] = "/labelmaker/local" +relativeDirs[i];
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until TemplateLoadTask's onPostExecute creates an adapter, there is nothing to update
        // and resume does nothing.
        if(userAdapter==null&&localAdapter==null) {
        }else{
            if(AppConfig.username != null){
                // With fewer than 10 entries the list is reloaded from the start, because a null
                // key clears it; otherwise new entries are appended after the last one. The
                // listing runs on a worker thread and the adapter is updated on the main thread.
                String lastKey = (userTemplates.size() < 10) ? null : (String) userTemplates.get(userTemplates.size() - 1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadUserTemplates(lastKey);
                        postUserTemplates(null);
                    }
                }).start();
            }else{
                // Unlike refresh, this local reload runs on the main thread.
                itemList.clear();
                localTemplates = FileUtils.listFilePaths(getContext(),AppConfig.rootPath+templateDirs[0]);
                System.out.println("进来了读取列表"+localTemplates);
                // itemList was just cleared, so this refills it whenever any file is listed; an
                // empty listing leaves the grid empty.
                if(localTemplates.size()!=itemList.size()){
                    for (int i=0;i<localTemplates.size();i++) {
                        itemList.add(new LabelItem((String) localTemplates.get(i)));
                    }
                }
                localAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topBar = view.findViewById(R.id.top_bar);
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        logoView = view.findViewById(R.id.printerLogo);
        // Builds under any other package name show the generic print icon in place of the layout's
        // logo.
        if (!Objects.equals(PackageUtils.getPackageName(getContext()), "com.examplevendor.printer")) {
            logoView.setImageBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.baseline_print_24)));
        }

        gridView = view.findViewById(R.id.gridview);
        refreshGrid = view.findViewById(R.id.refresh_grid);
        // Added here, before TemplateLoadTask sets any adapter on the grid.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.scan_header, null, false);
        gridView.addHeaderView(headView);
        // Created before the task starts, because doInBackground fills it for the local source.
        itemList = new ArrayList();
        try {
            // The repository is created when none exists yet, so a listing after the connection
            // returns has one (the constructor sends nothing); loadUserTemplates checks the
            // connection before using it.
            if (repository == null || NetworkChecker.isConnected(getContext())) {
                repository = new OssUploader(getActivity().getApplicationContext(),getActivity());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reset so the first load starts from an empty list.
        userTemplates = new ArrayList<>();
        // doInBackground does not read the argument.
        new TemplateLoadTask().execute(0);
        // Both setup methods use gridView and refreshGrid, so they must run after the views are
        // found.
        setupListeners();
        setupItemClick();
    }

    // A null key starts a new list; otherwise the entries are appended to a copy. The adapter
    // keeps its list until the caller hands it the new one on the main thread.
    public void loadUserTemplates(String lastKey) {
        // Without a connection userTemplates keeps its old entries and the caller shows them
        // unchanged.
        if (NetworkChecker.isConnected(getContext())) {
            userTemplates = lastKey == null ? new ArrayList<>() : new ArrayList<>(userTemplates);
            for (String base : basePaths) {
                // Each prefix is listed after the same key, and its results are appended after
                // those of the earlier prefixes.
                currentPath = base;
                userTemplates.addAll(repository.listFiles(currentPath, lastKey));
            }
        }
    }

    /**
     * Runs the first listing off the main thread and builds the adapter in onPostExecute; the
     * result passed on is always null.
     */
    public class TemplateLoadTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (AppConfig.username != null) {
                loadUserTemplates(null);
            } else {
                // Fills itemList on the background thread before any adapter wraps it.
                itemList.clear();
                localTemplates = FileUtils.listFilePaths(getContext(), AppConfig.rootPath + templateDirs[0]);
                // A null listing leaves itemList empty instead of failing.
                if (localTemplates != null) {
                    for (int i = 0; i < localTemplates.size(); i++) {
                        itemList.add(new LabelItem((String) localTemplates.get(i)));
                    }
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        protected void onProgress(Integer... values) { }

        @Override
        protected void onPostExecute(String result) {
            updateAdapter(result);
        }

        protected void updateAdapter(String result) {
            super.onPostExecute(result);
            if (AppConfig.username != null) {
                // Wraps userTemplates; later loads pass the list they fill back through
                // setItems.
                userAdapter = new TemplateAdapter<String>(getContext(), repository, userTemplates, R.layout.ticket_template_card_view) {
                    @Override
                    public void bindView(ViewHolder holder, String path) throws JSONException {
                        bindUserTemplate(holder, path);
                    }

                    public void bindUserTemplate(ViewHolder holder, String path) throws JSONException {
                        // Binds the card's button and title views to the cloud path.
                        holder.bindTemplate(R.id.btn_button6, R.id.btn_item_title, path);
                    }
                };
                gridView.setAdapter(userAdapter);
            } else {
                // The cast holds because onViewCreated creates itemList as an ArrayList; the
                // adapter keeps that same list, which later reloads clear and refill.
                localAdapter = new TemplateAdapter<LabelItem>((ArrayList<LabelItem>) itemList, R.layout.ticket_template_card_view, getContext()) {
                    @Override
                    public void bindView(ViewHolder holder, LabelItem item) {
                        bindLocalItem(holder, item);
                    }

                    public void bindLocalItem(ViewHolder holder, LabelItem item) {
                        try {
                            // A failure to read one local template is printed and does not stop
                            // the grid from binding the other cards.
                            holder.bindTemplateLocal(R.id.btn_button6, R.id.btn_item_title, item.getUrl());
                        } catch (IOException | ClassNotFoundException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                gridView.setAdapter(localAdapter);
            }
        }
    }
}
