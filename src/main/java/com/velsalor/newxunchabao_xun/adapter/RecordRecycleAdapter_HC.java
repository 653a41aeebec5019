/*
 * Binds a list of recording items to rows holding a seek bar, two time labels and a play button.
 * Each bind tints the seek bar and stores the position as the tag of the row and its child views.
 * The listener passed to setOnClick is attached when a holder is created and can read from those
 * tags which item was tapped. calculateTime formats a count of seconds as mm:ss text.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;

import java.io.File;
import java.util.List;

public class RecordRecycleAdapter_HC extends RecyclerView.Adapter<RecordRecycleAdapter_HC.ViewHolder> {
    private MediaPlayer mMediaPlayer;

    /**
     * Read only for its size and each item's local path; the list must be non-null, and every path
     * too, since new File(path) throws on null.
     */
    private List<PictureInfoOrRecordInfo_HC> mDatas;

    private Context context;

    /**
     * Finds the four child views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView current_progress_text_view;
        public TextView file_length_text_view;
        public SeekBar seekbar;
        public ImageView fab_play;

        public ViewHolder(View view) {
            super(view);
            current_progress_text_view = view.findViewById(R.id. current_progress_text_view);
            file_length_text_view =   view.findViewById(R.id. file_length_text_view);
            seekbar =  view.findViewById(R.id. seekbar);
            fab_play =  view.findViewById(R.id. fab_play);
        }
    }

    /**
     * Keeps the list and context by reference; context supplies the colour resource on every bind.
     */
    public RecordRecycleAdapter_HC(List<PictureInfoOrRecordInfo_HC> pictureInfos, Context context) {
        this.mDatas = pictureInfos;
        this.context=context;
    }

    @Override
    public RecordRecycleAdapter_HC.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup,int paramInt) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.list_voice_item2, paramViewGroup, false);
        RecordRecycleAdapter_HC.ViewHolder holder = new RecordRecycleAdapter_HC.ViewHolder(localView);
        // The listener is taken from the field at creation time. Call setOnClick before any row
        // is created, or those rows keep the earlier value.
        holder.fab_play.setOnClickListener(onClick);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecordRecycleAdapter_HC.ViewHolder rdVH, int i) {
        String path = mDatas.get(i).getLocalPath();
        new File(path);
        // Multiplying and adding colorPrimary tints the bar and the thumb in that colour; the
        // filter is built anew on each bind.
        LightingColorFilter localLightingColorFilter = new LightingColorFilter(context.getResources().getColor(R.color.colorPrimary),context.getResources().getColor(R.color.colorPrimary));
        rdVH.seekbar.getProgressDrawable().setColorFilter(localLightingColorFilter);
        rdVH.seekbar.getThumb().setColorFilter(localLightingColorFilter);
        // Positions are written again at every bind, so a recycled row's tags always match its
        // current item.
        rdVH.seekbar.setTag(i);
        rdVH.fab_play.setTag(i);
        rdVH.current_progress_text_view.setTag(i);
        rdVH.file_length_text_view.setTag(i);
        rdVH.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size; changes to the list need a notify call before
        // they show.
        return mDatas.size();
    }


    /**
     * Returns two-digit minutes and seconds: 61 gives m=1, s=1 and "01:01"; 754 gives m=12, s=34
     * and "12:34"; 9 gives "00:09".
     */
    public String calculateTime(int second) {
        if (second >= 60) {
            int m = second / 60;
            int s = second % 60;
            if (m >= 0 && m < 10) {
                if (s >= 0 && s < 10) {
                    return "0" + m + ":" + "0" + s;
                } else {
                    return "0" + m + ":" + s;
                }
            } else {
                if (s >= 0 && s < 10) {
                    return m + ":" + "0" + s;
                } else {
                    return m + ":" + s;
                }
            }
        } else if (second < 60) {
            // Below 60 seconds the minute part is fixed at "00".
            if (second >= 0 && second < 10) {
                return "00:" + "0" + second;
            } else {
                return "00:" + second;
            }
        }
        // Every int takes one of the branches above, so this return is never reached.
        return null;
    }


    /**
     * This field is separate from RecordRecycleAdapter's and belongs to each instance of this
     * class.
     */
    private View.OnClickListener onClick;//所有 ViewHolder 共用

    /**
     * The listener gets the tapped view, whose tag holds the row position as an Integer.
     */
    public void setOnClick(View.OnClickListener onClick){
        this.onClick=onClick;
    }
}
