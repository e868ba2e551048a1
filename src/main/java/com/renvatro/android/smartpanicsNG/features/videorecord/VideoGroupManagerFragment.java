/*
 * Lets the user build or edit a named group of videos, picking them from a JSON list passed in the
 * arguments and choosing a one-, two- or three-column layout. onViewCreated reads the stored
 * groups, and loadData parses the arguments and, when editing, takes the chosen group out of the
 * in-memory list. loadChecks then marks which offered videos are already grouped, and a delayed
 * loadListView attaches the checkbox adapter. Ticks edit videoGroup directly, updateUI enables
 * saving only with a name and a video, and saving appends videoGroup and writes the whole list
 * back before closing.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoGroupManagerFragment extends Fragment {
    private static final String TAG = VideoGroupManagerFragment.class.getSimpleName();
    public static final String KEY_VIDEOGROUP = "com.renvatro.android.smartpanicsNG.videoGroup";
    public static final String KEY_VG_POSITION = "com.renvatro.android.smartpanicsNG.videoGroupPosition";
    public static final String KEY_NEW_GROUP = "com.renvatro.android.smartpanicsNG.newGroup";

    private RecyclerView listVideos;
    /**
     * Holds 1 or 0 for each entry of lista, in the same order, telling the adapter which videos
     * are ticked.
     */
    private List<Integer> checks;
    private TextInputEditText tietGroupName;
    private Button btnNewGroup;
    private Button btnCancel;
    private ImageButton ib1Col;
    private ImageButton ib2Col;
    private ImageButton ib3Col;
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The group being built; checkbox changes add and remove its videos, and updateUI copies the
     * name and column type into it.
     */
    private VideoGroup videoGroup;
    private List<Video> lista = new ArrayList<>();
    /**
     * Position of the edited group in the stored list, or -1 for a new group.
     */
    private int vgPos = -1;
    /**
     * All stored groups, read once in onViewCreated; when editing, the edited group is removed
     * from this list until save adds it back.
     */
    private ArrayList<VideoGroup> vg;
    /**
     * Column count of the group layout, 1 to 3, chosen with the three column buttons.
     */
    private int grouptype;
    private String groupName;
    private boolean newgroup;

    public VideoGroupManagerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.fragment_videogroup_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vg = VideogroupSharedPreferenceRepository.getVideoGroups();
        listVideos = view.findViewById(R.id.listVideos);
        tietGroupName = view.findViewById(R.id.tietGroupName);
        btnNewGroup = view.findViewById(R.id.btnNewGroup);
        btnCancel = view.findViewById(R.id.btnCancel);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        ib1Col = view.findViewById(R.id.ib1Col);
        ib2Col = view.findViewById(R.id.ib2Col);
        ib3Col = view.findViewById(R.id.ib3Col);

        listVideos.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        listVideos.setLayoutManager(layoutManager);
        // Starts with an empty group so that updateUI, reached from loadData through setViewType,
        // has a group to check when nothing is loaded.
        videoGroup = new VideoGroup();

        ib1Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grouptype = 1; //Tipo de grupo 1: Con 1 columna
                setViewType();
            }
        });

        ib2Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grouptype = 2; //Tipo de grupo 2: Con 2 columnas
                setViewType();
            }
        });

        ib3Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grouptype = 3; //Tipo de grupo 3: Con 3 columnas
                setViewType();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateVideoGroups();
                finish();
            }
        });

        // The watcher is registered before loadData, so the setText done there for an edited group
        // also passes through afterTextChanged.
        tietGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                groupName = editable.toString();
                if (getActivity()!=null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                        }
                    });
            }
        });

        // groupName must be non-null before loadData, since setViewType there calls updateUI,
        // which calls groupName.isEmpty().
        groupName = "";
        loadData();
        // loadChecks runs after loadData because it needs the parsed lista and the loaded group to
        // mark entries.
        checks = new ArrayList<>();
        loadChecks();
        // The adapter is attached 200 ms later, once lista and checks are ready.
        listVideos.postDelayed(new Runnable() { @Override public void run() { loadListView(); } }, 200);
    }

    /**
     * Resets all three column buttons to the plain colour, highlights the one for grouptype (none
     * for any other value), and rechecks the save button.
     */
    private void setViewType() {
        ib1Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));
        ib2Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));
        ib3Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));
        switch (grouptype) {
            case 1:
                ib1Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;

            case 2:
                ib2Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;

            case 3:
                ib3Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;
        }
        updateUI();
    }

    /**
     * Appends one flag per video in lista: 1 when a video in the group has the same uid, else 0;
     * group entries with uid -1 never match. For example, lista uids [4, 7, 9] with group uids [7]
     * give checks [0, 1, 0].
     */
    private void loadChecks() {
        for (Video video: lista) {
            boolean selected = false;
            for (Video v: videoGroup.getGroup()) {
                if (v.getVideoUid() != -1 && video.getVideoUid() == v.getVideoUid()) {
                    selected = true;
                    break;
                }
            }

            checks.add(selected?1:0);
        }
    }

    /**
     * Reads the arguments. An empty or missing video list leaves lista empty. In edit mode a valid
     * position loads that group with its name and column type and relabels the button as save,
     * while a negative position falls back to new-group mode. Without arguments the activity is
     * closed.
     */
    private void loadData() {
        Bundle b = getArguments();
        if (b != null) {
            String videolist;
            videolist = b.getString("com.renvatro.android.smartpanicsNG.videolist", "");
            if (!videolist.isEmpty())
                loadList(videolist);

            newgroup = b.getBoolean(KEY_NEW_GROUP);
            if (!newgroup) {
                vgPos = b.getInt(KEY_VG_POSITION, -1);
                if (vgPos < 0) {
                    newgroup = true;
                } else {
                    loadVideoGroup(vgPos);
                    grouptype = videoGroup.getViewType();
                    btnNewGroup.setText(getString(R.string.save));
                    groupName = videoGroup.getGroupName();
                    tietGroupName.setText(groupName);
                }
            } else {
                grouptype = 1;
            }

            setViewType();
        } else {
            finish();
        }
    }

    /**
     * Builds the adapter on the UI thread, and skips it when the fragment is no longer attached.
     */
    private void loadListView(){
        if (getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final VideoGroupManagerAdapter vga = new VideoGroupManagerAdapter(getActivity(), lista, checks);
                    vga.setVideoManagerListener(new VideoManagerInterface() {
                        @Override
                        public void onCheckedChange(int index, boolean selected) {
                            // pos is the video's index in the group, or negative when it is not
                            // there. Unticking a member removes it, and ticking a non-member adds
                            // it only while the group holds fewer than MAX_VIDEOS; other
                            // combinations change nothing.
                            int pos = videoGroup.getVideoIndexById(lista.get(index).getVideoUid());
                            if (pos >= 0 && !selected) { //Eliminar
                                videoGroup.getGroup().remove(pos);
                                checks.set(index, 0);
                            } else if (pos < 0 && selected) {
                                if (videoGroup.getGroup().size() < VideoGroupManagerAdapter.MAX_VIDEOS) {
                                    videoGroup.getGroup().add(lista.get(index));
                                    checks.set(index, 1);
                                }
                            }
                            // Refreshes the rows from checks and rechecks the save button.
                            vga.notifyDataSetChanged();
                            updateUI();
                        }

                        @Override
                        public void onError(int index, int code) {
                            Log.e(TAG, "Max cams reached");
                            checks.set(index, 0);
                            vga.notifyDataSetChanged();
                            Toast.makeText(getContext(), R.string.my_cams_txt_hint_add, Toast.LENGTH_SHORT).show();
                        }
                    });
                    listVideos.setAdapter(vga);
                    listVideos.setVisibility(View.VISIBLE);
                }
            });
    }

    /**
     * Gson parses the JSON array into Video objects; the TypeToken keeps the element type, which a
     * plain List class would lose.
     */
    private void loadList(String videolist) {
        Type type = new TypeToken<List<Video>>(){}.getType();
        lista = new Gson().fromJson(videolist, type);
    }

    /**
     * Sets a fresh videoGroup from the stored group's name, videos and column type, then removes
     * that group from vg, so saving appends it at the end of the stored list instead of
     * duplicating it. An out-of-range position leaves videoGroup as it was.
     */
    private void loadVideoGroup(int position) {
        if (vg != null && position < vg.size()) {
            videoGroup = new VideoGroup();
            videoGroup.setGroupName(vg.get(position).getGroupName());
            videoGroup.setGroup(vg.get(position).getGroup());
            videoGroup.setViewType(vg.get(position).getViewType());
            vg.remove(position); //Se quita de la lista, ya que se vuelve a agregar al guardar
        }
    }

    /**
     * Hides the keyboard, then closes the activity after 250 ms; each stage rechecks getActivity()
     * because the fragment may detach while waiting.
     */
    private void finish() {
        if (getActivity()!=null) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(tietGroupName.getWindowToken(), 0);
        }
        if (getActivity() != null)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    getActivity().finish();
                            }
                        });
                }
            }, 250);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Appends the group and writes the whole list, so vg must have been loaded in onViewCreated;
     * in edit mode the old entry was already removed in loadVideoGroup.
     */
    private void updateVideoGroups() {
        vg.add(videoGroup);
        VideogroupSharedPreferenceRepository.saveVideoGroups(vg);
    }

    /**
     * Saving needs both a name and at least one video. Only then are the current name and column
     * type stored into videoGroup, so they are set before the save reads the group.
     */
    private void updateUI() {
        if (groupName.isEmpty() || videoGroup.getGroup().isEmpty()) {
            btnNewGroup.setEnabled(false);
        } else {
            videoGroup.setGroupName(groupName);
            videoGroup.setViewType(grouptype);
            btnNewGroup.setEnabled(true);
        }
    }
}
