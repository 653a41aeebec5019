/*
 * Shows one row per recording, each with a seek bar, two time labels and a play button.
 * onBindViewHolder tints the seek bar with the primary colour and tags every view with the row's
 * position, so a listener given to setOnClick can read the row index from the tapped view's tag.
 * calculateTime turns a count of seconds into mm:ss text.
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
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;

import java.io.File;
import java.util.List;

public class RecordRecycleAdapter extends RecyclerView.Adapter<RecordRecycleAdapter.ViewHolder> {
    private MediaPlayer mMediaPlayer;

    /**
     * Kept by reference; its size is the item count, and each entry needs a non-null local path
     * because new File(path) throws on null.
     */
    private List<PictureInfoOrRecordInfo> mDatas;

    private Context context;

    /**
     * Looks up the four child views once, when a row is inflated.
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

    public RecordRecycleAdapter(List<PictureInfoOrRecordInfo> pictureInfos,Context context) {
        this.mDatas = pictureInfos;
        this.context=context;
    }

    @Override
    public RecordRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup,int paramInt) {
        View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.list_voice_item2, paramViewGroup, false);
        RecordRecycleAdapter.ViewHolder holder = new RecordRecycleAdapter.ViewHolder(localView);
        holder.fab_play.setOnClickListener(onClick);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecordRecycleAdapter.ViewHolder rdVH, int i) {
        String path = mDatas.get(i).getLocalPath();
        new File(path);
        // colorPrimary serves as both the multiply and the add colour, so the bar and the thumb
        // take that colour.
        LightingColorFilter localLightingColorFilter = new LightingColorFilter(context.getResources().getColor(R.color.colorPrimary),context.getResources().getColor(R.color.colorPrimary));
        rdVH.seekbar.getProgressDrawable().setColorFilter(localLightingColorFilter);
        rdVH.seekbar.getThumb().setColorFilter(localLightingColorFilter);
        // The position is tagged again on every bind, so after recycling the tags point at the
        // row's current item, not the one it was created for.
        rdVH.seekbar.setTag(i);
        rdVH.fab_play.setTag(i);
        rdVH.current_progress_text_view.setTag(i);
        rdVH.file_length_text_view.setTag(i);
        rdVH.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Pads minutes and seconds to two digits: 125 gives m=2, s=5 and "02:05"; 600 gives "10:00";
     * 45 gives "00:45"; 7 gives "00:07". From 6000 seconds the minutes have three digits, as in
     * "100:00".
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
            if (second >= 0 && second < 10) {
                return "00:" + "0" + second;
            } else {
                return "00:" + second;
            }
        }
        // No int reaches this line, since the branches above cover every value below and from 60.
        return null;
    }


    /**
     * Shared by every ViewHolder of this adapter instance.
     */
    private View.OnClickListener onClick;//所有 ViewHolder 共用

    /**
     * Only holders created after this call get the new listener; rows that already exist keep the
     * old one.
     */
    public void setOnClick(View.OnClickListener onClick){
        this.onClick=onClick;
    }
}
