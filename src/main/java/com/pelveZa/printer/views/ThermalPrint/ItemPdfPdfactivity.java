/*
 * Lets the user browse folders and pick one file of a requested kind ("bin", "pdf" or "txt", from
 * the "fileType" extra), returning its absolute path as "data_return" with RESULT_OK. The first
 * listing starts in the folder last used for that kind, read from default shared preferences, or
 * in the external cache dir, and is built on a background thread that posts each entry to the UI
 * thread. Tapping a folder replaces the list with its sorted children, and the up button climbs
 * one level from currentPath. The files list and the adapter are filled in step, so the list view
 * position i always maps to files.get(i).
 */
package com.pelveZa.printer.views.ThermalPrint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.TopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ItemPdfPdfactivity extends Activity implements AdapterView.OnItemClickListener
{
    private  String tag="FileSelect";
    private  ListView listView;
    /**
     * File objects kept index-for-index with the adapter's names; onItemClick looks up the tapped
     * row here by position, so every add or clear must touch both lists.
     */
    private  List files=new ArrayList();
    private  Context context;
    private  ArrayAdapter adapter;
    private  ProgressDialog progressDialog;
    private  ButtonBgUi parentButton;
    private  TopBar topBar;
    String selectedPath=null;
    /**
     * Requested kind, read from the intent; it also serves as the preferences key and selects
     * which file extension is accepted.
     */
    String fileType=null;
    /**
     * These final fields have constant initializers, which makes them legal switch case labels in
     * searchFiles; the same strings are the preference keys.
     */
    final String binType="bin";
    final String pdfType="pdf";
    final String txtType="txt";
    /**
     * Folder the up button climbs from; it starts at the external cache dir path and is set to
     * whatever entry is tapped.
     */
    String currentPath=null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_drivelayout);
        context=this;
        initViews();
        // Indeterminate and not cancelable, so the user waits until searchFiles dismisses it in
        // either of its branches.
        progressDialog=ProgressDialog.show(this,"Handing the PDF file....","Please Wait",true,false,null);
        adapter=new ArrayAdapter(this,R.layout.simple_layout);
        listView.setAdapter(adapter);

        Intent intent=getIntent();
        if (intent!=null)
        {
            fileType=intent.getStringExtra("fileType");
        }

        listView.setOnItemClickListener(this);

        // The first listing reads the file system off the main thread; loadFiles hands each entry
        // back to the UI thread.
        new Thread()
        {
            @Override
            public void run()
            {
                searchFiles();
            }
        }.start();;
    }
    private void initViews()
    {
        listView=findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        topBar=findViewById(R.id.top_bar);
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener()
        {
            @Override
            public void onRightClick()
            {

            }
            @Override
            public void onLeftClick()
            {
                finish();
            }
        });

        currentPath=this.getExternalCacheDir().getPath();
        parentButton=findViewById(R.id.load_parent_page);
        parentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // At the cache dir path the button does nothing; otherwise the last segment is
                // cut, e.g. "/a/cache/x/y" becomes "/a/cache/x".
                if (!currentPath.equals(getExternalCacheDir().getPath()))
                {
                    currentPath=currentPath.substring(0,currentPath.lastIndexOf("/"));
                    final File dir=new File(currentPath);
                    if (dir.isDirectory())
                    {
                        // The click already runs on the UI thread, so runOnUiThread executes this
                        // body at once.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                File[] list=dir.listFiles();
                                // Sorting by name uses String.compareTo, which is case-sensitive:
                                // "Zeta" sorts before "alpha".
                                if (list!=null&&list.length>1)
                                {
                                    Arrays.sort(list, new Comparator()
                                    {
                                        @Override
                                        public int compare(Object o1, Object o2)
                                        {
                                            return compareByName((File) o1,(File) o2);
                                        }
                                        public int compareByName(File x,File y)
                                        {
                                            return x.getName().compareTo(y.getName());
                                        }
                                    });
                                }
                                // Both lists are cleared together so positions stay aligned before
                                // the new children are added.
                                files.clear();
                                adapter.clear();
                                Log.e(tag,currentPath);
                                if (list!=null)
                                {
                                    for (File f : list)
                                    {
                                        files.add(f);
                                        adapter.add(f.getName());
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Appends the sorted children of f without clearing first; each entry is posted as its own
     * runnable, so the adds land on the UI thread in sorted order.
     */
    private void loadFiles(final File f)
    {
        File[] list=f.listFiles();
        if (list!=null&&list.length>1)
        {
            Arrays.sort(list, new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    return compareByName((File) o1,(File) o2);
                }
                public int compareByName(File x,File y)
                {
                    return x.getName().compareTo(y.getName());
                }
            });
        }
        if (list!=null)
        {
            for (final File item : list)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        files.add(item);
                        adapter.add(item.getName());
                    }
                });
            }
        }
    }

    public void searchFiles()
    {
        // Nothing is listed unless external storage reports MEDIA_MOUNTED; otherwise only a toast
        // is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);
            String path=this.getExternalCacheDir().getPath();
            // Looks up the stored folder for the kind, with the cache path as the default; an
            // unrecognised kind keeps the cache path.
            switch (fileType)
            {
                case binType:
                    path=preferences.getString(binType,path);
                    break;
                case pdfType:
                    path=preferences.getString(pdfType,path);
                    break;
                case txtType:
                    path=preferences.getString(txtType,path);
                    break;
                default:break;
            }

            File f=new File(path);
            // The stored folder may no longer exist or may not be a directory, so the cache dir is
            // used instead.
            if(!f.isDirectory())
            {
                f=this.getExternalCacheDir();
            }

            loadFiles(f);
            // The adds posted by loadFiles may not have run yet at this point, so the logged size
            // can be lower than the entry count.
            progressDialog.dismiss();
            Log.i("mainactivity", "kw --onSearch()----list.size:" + files.size());
        }else
        {
            progressDialog.dismiss();
            // This method runs on the background thread, so the toast is posted to the UI thread.
            runOnUiThread(() -> Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show());
        }
    }

    /*每次的单击事件*/
    public void onItemClick(AdapterView av,View v,int pos,long id)
    {
        // Relies on files and the adapter sharing positions.
        selectedPath=((File)files.get(pos)).getAbsolutePath();
        Log.i(tag, selectedPath);
        // Set before the type check, so after a folder tap the up button climbs from that folder.
        currentPath=selectedPath;
        final File selectFile=new File(selectedPath);
        // A folder replaces the whole list with its sorted children; a file is checked against the
        // requested kind below.
        if(selectFile.isDirectory())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File[] list=selectFile.listFiles();
                    if (list!=null&&list.length>1)
                    {
                        Arrays.sort(list, new Comparator()
                        {
                            @Override
                            public int compare(Object o1, Object o2)
                            {
                                return compareByName((File) o1,(File) o2);
                            }
                            public int compareByName(File x,File y)
                            {
                                return x.getName().compareTo(y.getName());
                            }
                        });
                    }
                    files.clear();
                    adapter.clear();
                    if (list!=null)
                    {
                        for (File f : list)
                        {
                            files.add(f);
                            adapter.add(f.getName());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });

        }else
        {
            // A file is accepted only if both its extension (case-sensitive, so ".TXT" fails) and
            // fileType match; its parent folder is saved under the kind so the next search starts
            // there. Non-matching files leave the picker open.
            if (selectFile.getAbsolutePath().endsWith(".txt")&&fileType.equals(txtType))
            {
                SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString(txtType,selectFile.getParent()).apply();

                selectedPath=selectFile.getAbsolutePath();
                Intent intent=new Intent();
                intent.putExtra("data_return",selectedPath);
                setResult(RESULT_OK,intent);
                finish();
            }

            if (selectFile.getAbsolutePath().endsWith(".bin")&&fileType.equals(binType))
            {
                SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString(binType,selectFile.getParent()).apply();

                selectedPath=selectFile.getAbsolutePath();
                Intent intent=new Intent();
                intent.putExtra("data_return",selectedPath);
                setResult(RESULT_OK,intent);
                finish();
            }

            if (selectFile.getAbsolutePath().endsWith(".pdf")&&fileType.equals(pdfType))
            {
                SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString(pdfType,selectFile.getParent()).apply();

                selectedPath=selectFile.getAbsolutePath();
                Intent intent=new Intent();
                intent.putExtra("data_return",selectedPath);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }
}
