/*
 * Loads the brands for one remote-control type, groups them into A–Z sections and shows them in a
 * list with a letter slide bar. initYK (also rerun by pull-to-refresh) starts GetBrandListTask.
 * Its onPostExecute parses a JSON array into BrandModel objects, rebuilds the shared listCategorys
 * by each brand's pinyin initial, and installs a new listAdapter. The click listener reads
 * listAdapter and the slide-bar listener reads listCategorys, so both do nothing useful until a
 * load has finished. indexOf and indexCount turn a letter into a flat list position.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.YKBrandContract;
import com.SmartHome.zhongnan.model.BrandModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.NewMatchActivity;
import com.SmartHome.zhongnan.view.Activity.NewYKBrandActivity;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.SlideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewYKBrandPresenter extends BasePresenter implements YKBrandContract.Presenter {

    private List<Category> listCategorys = new ArrayList<>();
    private ListAdapter listAdapter;

    @Override
    public NewYKBrandActivity getView() {
        return (NewYKBrandActivity) super.getView();
    }

    @Override
    public void initYK() {
        // The type id is passed as a string and goes to the server as the task's device_id
        // argument.
        new GetBrandListTask(getView().tid+"").execute();
    }

    @Override
    public void initOnItemClickListener(final int tid) {
        AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The click position is resolved through the adapter built by the last finished
                // load, so clicks before any load has completed would hit a null adapter.
                final BrandModel brandModel = (BrandModel) listAdapter.getItem(position);
                // The tid captured when the listener was created decides the outcome: only these
                // type ids open matching, and every other type only shows an error toast.
                if (tid == 1 || tid == 5 || tid == 10 || tid == 8 || tid == 2 || tid == 3 || tid == 8888) {
                    Intent intent = new Intent();
                    intent.putExtra("tid", tid);
                    intent.putExtra("bid", brandModel.getId());
                    intent.putExtra("bname", brandModel.getBn());
                    intent.setClass(getView(), NewMatchActivity.class);
                    getView().startActivity(intent);
                }else {
                    getView().showToast(R.string.yk_erro);
                }
            }
        };
        getView().setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initOnTouchLetter() {
        SlideBar.OnTouchLetterChangeListenner mOnTouchLetterChangeListenner=new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String letter) {
                getView().tvLetter.setText(letter);
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        getView().tvLetter.setVisibility(View.VISIBLE);
                        break;

                    default:
                        // Any action other than down or move, such as up or cancel, hides the
                        // letter bubble after a 200 ms delay, so it stays visible briefly after
                        // the finger lifts.
                        getView().tvLetter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getView().tvLetter.setVisibility(View.GONE);
                            }
                        }, 200);
                        break;
                }
                // Scrolling runs for every touch action, not only for down, so the list follows
                // the finger while it moves across the bar.
                int i = indexOf(letter);
                getView().YKList.setSelection(indexCount(i));
            }
        };

        getView().setOnTouchLetterChangeListenner(mOnTouchLetterChangeListenner);
    }

    @Override
    public void initRefreshLayout() {
        PullToRefreshLayout.OnRefreshListener onRefreshListener=new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh reruns the full brand fetch, and the task's onPostExecute calls
                // refreshDone to end the pull animation.
                initYK();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        };

        getView().setOnRefreshListener(onRefreshListener);
    }

    /**
     * Compares names exactly, so a letter must match the single uppercase character used as each
     * category's name.
     */
    private int indexOf(String name) {
        for (int i = 0; i < listCategorys.size(); i++) {
            if (listCategorys.get(i).name.equals(name)) {
                return i;
            }
        }

        // Unknown initials fall into the last category
        if (listCategorys!=null){
            return  (listCategorys.size()>1)?listCategorys.size()-1:0;
        }else {
            return 0;
        }
    }

    /**
     * Sums the rows of every category before position, counting each one as its items plus one
     * extra row. For example, with A holding 2 brands, B none and C 3, indexCount(2) = (2+1) +
     * (0+1) = 4, which is the first row of section C.
     */
    private int indexCount(int position) {
        int count = 0;
        for (int i = 0; i < position; i++) {
            count += listCategorys.get(i).mList.size() + 1;
        }

        return count;
    }

    @Override
    public void notifyEmpty() {

    }

    class GetBrandListTask extends AsyncTask {
        private String device_id;
        /**
         * Each task instance starts with its own empty list, so a refresh does not add brands on
         * top of those from the previous load.
         */
        List<BrandModel> brandModelList=new ArrayList<>();

        public GetBrandListTask(String device_id){
            this.device_id = device_id;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
            super.onPreExecute();
        }
        /**
         * 获取该类型遥控器下品牌
         */
        @Override
        protected String doInBackground(Object[] params) {
            // Runs off the UI thread and fetches brands for this type together with the current
            // device's MAC.
            return NetManager.getNetManager().getNewYkBrand(device_id, YKManager.getykManager().getCurrentDevice().getMac());
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            // Once the view has been detached, the result is dropped instead of being applied to a
            // dead screen.
            if (getView() == null)
                return;

            try {
                Log.d("JSHouse","onPostExecute: "+response.toString());
                // Loading and refresh states are cleared before parsing, so a malformed response
                // still ends the spinner.
                getView().hideLoading();
                getView().refreshDone();
                String s = response.toString();
                JSONArray jsonArray=new JSONArray(s);
                for (int i=0;i<jsonArray.length();i++){
                    BrandModel brandModel=new BrandModel();
                    brandModel.setId(jsonArray.getJSONObject(i).getString("id"));
                    brandModel.setBn(jsonArray.getJSONObject(i).getString("bn"));
                    brandModelList.add(brandModel);
                }
                if (brandModelList.size()<=0){
                    getView().showEmpty();
                }else {
                    getView().hideEmpty();
                    Tools tools=new Tools();
                    // Clearing the categories first lets a repeated load rebuild the sections
                    // instead of adding items to the old ones.
                    listCategorys.clear();
                    // One category per letter A-Z
                    for (int i = 65; i <=90 ; i++) {
                        listCategorys.add(new Category(String.valueOf((char)i)));
                    }

                    for (BrandModel brandModel: brandModelList){
                        // With 26 categories, an initial that is not an uppercase A–Z letter lands
                        // at index 25, which is Z.
                        int position=indexOf(tools.getPinYinHeadChar(brandModel.getBn()));
                        Category category = listCategorys.get(position);
                        category.addItem(brandModel);
                    }

                    // A new adapter replaces the previous one on every successful load, and the
                    // item-click listener picks it up through the field.
                    listAdapter=new ListAdapter(getView(),listCategorys,R.layout.lv_yk_item) {
                        @Override
                        public void convert(ViewHolder holder, Object o) {
                            BrandModel brandModel = (BrandModel) o;
                            ((TextView)holder.getView(R.id.content)).setText(brandModel.getBn());
                        }
                    };

                    getView().setListAdapter(listAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that is not a valid JSON array shows the empty state, even when
                // brands were shown before.
                getView().showEmpty();
            }
        }
    }

}
