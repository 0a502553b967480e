/*
 * Feeds a list view of whiteboards into cells, one item map per board keyed by "wbID", each cell
 * showing a 1-based index, a board view and a delete button. getView binds every cell to its board
 * ID and passes the shared thumbnail flag and page numbers, set beforehand through the setters, to
 * the board's adapter. Tapping a board selects it in MeetingCore and broadcasts its screen
 * position and size. Confirming a delete shrinks the cell to zero over 200 ms while a Task removes
 * the entry from this list and MainActivity's list and closes the board in the core.
 */
package com.garralio.fastmeeting.wb;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.ui.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HSVAdapter extends BaseAdapter {
    /**
     * Holder of the cell most recently bound; getView reassigns it on every call, so between calls
     * it refers to no particular cell.
     */
    ViewHolder viewHolder;
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Backing list, kept by reference from the constructor; Task removes entries from it on the
     * main thread.
     */
    private List<Map<String, Object>> list;
    /**
     * Thumbnail flag and page numbers; getView hands all three to every board's setAdapter, so
     * they must be set before the views are built.
     */
    private boolean isHSV;
    private int curPage;
    private int totalPage;

    public HSVAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = getItem(position);
        // A recycled cell is reused through the holder in its tag; only a new cell is inflated and
        // has its children looked up.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_gallerys, null);
            viewHolder = new ViewHolder();
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
            viewHolder.board = (CWBView) convertView.findViewById(R.id.gallery);
            viewHolder.index = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The index shown is 1-based: position 0 displays "1".
        viewHolder.index.setText((position + 1) + "");
        // Every item map must hold a non-null "wbID" whose string form parses as a long, since the
        // click handler passes this tag to Long.valueOf.
        String wbID = map.get("wbID").toString();
        viewHolder.board.setTag(wbID);
        setDeleteListener(viewHolder.delete, wbID);

        // Both branches build a new GalleryAdapter on each bind, passing isHSV as its third
        // argument and again to setAdapter along with the page numbers.
        if (isHSV) {
            viewHolder.board.setAdapter(new GalleryAdapter(context, wbID, true), isHSV,curPage,totalPage);
        } else {
            viewHolder.board.setAdapter(new GalleryAdapter(context, wbID, false),isHSV,curPage,totalPage);
        }
        viewHolder.board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("UPDATE_WB_ACTION");

                int[] location = new int[2];
                v.getLocationOnScreen(location);

                // Hides the tapped board, then packs its screen position, size and ID into the
                // broadcast; the board is selected in the core before the broadcast is sent.
                v.setAlpha(0.0f);

                intent.putExtra("locationX", location[0]);
                intent.putExtra("locationY", location[1]);

                intent.putExtra("width", v.getWidth());
                intent.putExtra("height", v.getHeight());

                intent.putExtra("wbID", (String) v.getTag());
                MeetingCore.GetInstance().wbSelectWB(Long.valueOf((String) v.getTag()));
                context.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    /**
     * Clears the click listener of the given view, which must be a CWBView, and stores that view
     * in the shared holder field.
     */
    public void removeOnClickListener(View view) {
        viewHolder.board = (CWBView) view;
        viewHolder.board.setOnClickListener(null);
    }

    private void setDeleteListener(View view, final String wbID) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The positive button carries the cancel label and only closes the dialog; the
                // negative button, with the sure label, runs the delete.
                new AlertDialog.Builder(context).setMessage(R.string.wb_delete).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete button's parent must be a RelativeLayout cell whose first
                        // child is the board and whose own layout params are LinearLayout ones, as
                        // when HSVLayout adds it.
                        final RelativeLayout cell = (RelativeLayout) v.getParent();

                        int[] location = new int[2];
                        cell.getLocationOnScreen(location);

                        int width = cell.getWidth();
                        int height = cell.getHeight();

                        ValueAnimator valueAnimator = new ValueAnimator();
                        valueAnimator.setDuration(200);
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Width and height fall from the cell's current size to 0 over 200 ms;
                        // with the accelerate-decelerate curve a 200-pixel-wide cell is 100 pixels
                        // wide at the 100 ms midpoint.
                        PropertyValuesHolder propWidth = PropertyValuesHolder.ofFloat("width", width, 0);
                        PropertyValuesHolder propHeight = PropertyValuesHolder.ofFloat("height", height, 0);
                        PropertyValuesHolder propAlpha = PropertyValuesHolder.ofInt("alpha", 0, 0);
                        valueAnimator.setValues(propWidth, propHeight, propAlpha);

                        final CWBView view = (CWBView) cell.getChildAt(0);
                        final RelativeLayout.LayoutParams paramsV = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();

                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public synchronized void onAnimationUpdate(ValueAnimator animation) {
                                // Each frame writes the same animated size into both the cell's
                                // and the board's layout params, keeps both transparent, and
                                // requests a new layout so the shrink is drawn.
                                params.width = ((Float) animation.getAnimatedValue("width")).intValue();
                                params.height = ((Float) animation.getAnimatedValue("height")).intValue();

                                paramsV.width = ((Float) animation.getAnimatedValue("width")).intValue();
                                paramsV.height = ((Float) animation.getAnimatedValue("height")).intValue();

                                view.setAlpha(0.0f);
                                cell.setAlpha(0.0f);
                                cell.requestLayout();
                            }
                        });
                        valueAnimator.start();
                        // Removal starts alongside the animation rather than after it.
                        new Task().execute(wbID);
                    }
                }).create().show();
            }
        });
    }

    class ViewHolder {
        private CWBView board;
        private TextView index;
        private ImageView delete;

    }

    /**
     * Removes the first entry whose "wbID", in its string form, equals the given ID from this list
     * and from MainActivity's list, on the main thread that reads them. It marks the close as local
     * and then asks the core to close the board. The break stops the iterator once the list has
     * changed.
     */
    class Task extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(final String... params) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Iterator<Map<String, Object>> itr = list.iterator();
                    while (itr.hasNext()) {
                        Map<String, Object> map = itr.next();
                        if (map.get("wbID").toString().equals(params[0])) {
                            list.remove(map);
                            MainActivity.instance.getListMap().remove(map);
                            MainActivity.instance.isCloseFromLocal = true;
                            MeetingCore.GetInstance().wbCloseWB(Long.valueOf(map.get("wbID").toString()));
                            break;
                        }
                    }
                    // Refreshes the list even when no entry matched.
                    notifyDataSetChanged();
                }
            });
            try {
                // Holds the worker for 200 ms, the animation length, so onPostExecute's refresh
                // comes after the shrink has run.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Second refresh, on the main thread once the sleep ends.
            notifyDataSetChanged();
        }
    }

    public boolean isHSV() {
        return isHSV;
    }

    public void setHSV(boolean isHSV) {
        this.isHSV = isHSV;
    }

    public int getCurpage() {
        return curPage;
    }

    public void setCurpage(int curpage) {
        this.curPage = curpage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
