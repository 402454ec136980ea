/*
 * Builds a horizontal list of image tools (replace, swap, two flips, two rotations, zoom in and
 * out) and dispatches taps on them to the host activity's ProcessController. onCreate reads the
 * layout size and template flag from the arguments and filters the eight-entry tool table once,
 * and onViewCreated hands the resulting list to a ProcessAdapter. onToolClick maps an adapter
 * position back to its table index before dispatching, and zoom results show a toast when they
 * reach a limit.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.adapter.ProcessAdapter;
import com.fenvaro.lib.photos.editor.adapter.ProcessAdapter.OnToolClickListener;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.controller.ProcessController;
import com.fenvaro.lib.photos.editor.drawable;
import com.fenvaro.lib.photos.editor.id;
import com.fenvaro.lib.photos.editor.layout;
import com.fenvaro.lib.photos.editor.string;
import com.fenvaro.photos.imageprocs.ToolItem;

import java.util.ArrayList;
import java.util.List;

public class ProcessFragment extends Fragment implements OnToolClickListener {

    private EditorHost editorHost;
    private RecyclerView processRecycler;
    private ProcessAdapter processAdapter;
    /**
     * Filled once in onCreate and kept across view recreation, so the adapter always gets the same
     * filtered list.
     */
    private List<ToolItem> processes = new ArrayList<>();
    /**
     * Parallel to iconResIds. An index means the same tool in both arrays and in onToolClick's
     * dispatch.
     */
    private int[] titleResIds = {string.processReplace, string.processSwap, string.processFlipHorizontal,
            string.processFlipVertical, string.processRotateLeft, string.processRotateRight,
            string.processZoomIn, string.processZoomOut
    };
    private int[] iconResIds = {drawable.processReplace, drawable.processSwap, drawable.processFlipHorizontal,
            drawable.processFlipVertical, drawable.processRotateLeft, drawable.processRotateRight,
            drawable.processZoomIn, drawable.processZoomOut};
    /**
     * Last value returned by a zoom call.
     */
    private float strength = 0.0F;
    private int layoutSize = 0;
    /**
     * When false, only table indices 0 to 3 (replace, swap and the two flips) are offered.
     */
    private boolean useTemplates = false;
    // While set, tool clicks are ignored
    private boolean clicksDisabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout.fragmentProcess,
                container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            this.editorHost = (EditorHost) activity;
        }
        Bundle bundle = getArguments();
        if (bundle != null){
            // Missing keys read as 0 and false.
            this.layoutSize = bundle.getInt("layoutSize");
            this.useTemplates = bundle.getBoolean("isUseTemplates");
        }
        buildProcessList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        processRecycler = view.findViewById(id.processRecycler);
        processAdapter = new ProcessAdapter(getActivity(), processes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        processRecycler.setLayoutManager(layoutManager);
        processRecycler.setAdapter(processAdapter);
        processAdapter.setOnToolClickListener(this);

    }

    private void buildProcessList(){
        for (int i = 0; i < titleResIds.length; i++) {
            // One picture has nothing to swap with: swap is left out, as onToolClick expects.
            if (layoutSize == 1 && i == 1) {
                continue;
            }
            ToolItem processItem = new ToolItem();
            processItem.setTitleRes(titleResIds[i]);
            processItem.setIconRes(iconResIds[i]);
            // The last two table entries are the zoom tools.
            if (i == 6 || i == 7) {
                processItem.setZoomItem(true);
            } else {
                processItem.setZoomItem(false);
            }
            if (useTemplates){
                processes.add(processItem);
            } else {
                // Example: layoutSize 1 without templates keeps indices 0, 2 and 3, which are
                // replace and the two flips.
                if (i <= 3) {
                    processes.add(processItem);
                }
            }
        }
    }


    /**
     * Stores the inverse, so passing false makes onToolClick return at once.
     */
    public void setClickEnabled(boolean enable) {
        this.clicksDisabled = !enable;
    }

    @Override
    public void onToolClick(View v, int pos) {
        if (clicksDisabled) {
            return;
        }
        // Adapter positions after the missing swap entry are one short, and shifting them restores
        // the table index. Example: with layoutSize 1, adapter position 1 becomes 2, which is flip
        // horizontal.
        if (layoutSize == 1 && pos >= 1) {
            pos++;
        }
        // Without a host or a controller the tap does nothing.
        if (editorHost!=null) {
            ProcessController processController = editorHost.getProcessController();
            if (processController != null){
                if (pos == 0) {
                    processController.replaceImage();
                } else {
                    if (pos == 1) {
                        processController.swapImage();
                    } else {
                        if (pos == 2) {
                            processController.flipHorizontal();
                        } else {
                            if (pos == 3) {
                                processController.flipVertical();
                            } else {
                                if (pos == 4) {
                                    processController.rotateLeft();
                                } else {
                                    if (pos == 5) {
                                        processController.rotateRight();
                                    } else {
                                        if (pos == 6) {
                                            // Each zoom returns the new strength, which is kept
                                            // and checked against the limits.
                                            strength = processController.zoomIn();
                                            showStrengthWarning(strength);
                                        } else {
                                            if (pos == 7) {
                                                strength = processController.zoomOut();
                                                showStrengthWarning(strength);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    private void showStrengthWarning(float strength){
        // 3.0 or more shows the max-zoom toast, 0.5 or less shows the min-zoom toast, and values
        // in between show nothing.
        if (strength >= 3.0F) {
            Toast.makeText(getActivity(), string.zoomMaxReached, Toast.LENGTH_SHORT).show();
        }else if (strength <= 0.5F ){
            Toast.makeText(getActivity(), string.zoomMinReached, Toast.LENGTH_SHORT).show();
        }
    }

    
}
