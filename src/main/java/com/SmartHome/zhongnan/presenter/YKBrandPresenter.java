/*
 * Loads remote-control brands for the device type in the view's tid field and shows them in a list
 * grouped by first letter, with a side letter bar that jumps to a group. initYK fetches brands on
 * a worker thread and reports through mHandler with what 1 (brands found), 2 (empty list) or 3
 * (null result). Case 1 then builds the categories and the adapter. listCategorys is shared state:
 * the handler rebuilds it, and both the letter bar and item placement look positions up in it
 * through indexOf and indexCount. Pull-to-refresh simply reruns initYK.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.YKBrandContract;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanIRInterface;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanIRInterfaceImpl;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanSDKManager;
import com.SmartHome.zhongnan.util.YKCenter.model.Brand;
import com.SmartHome.zhongnan.util.YKCenter.model.BrandResult;
import com.SmartHome.zhongnan.view.Activity.MatchActivity;
import com.SmartHome.zhongnan.view.Activity.YKBrandActivity;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.SlideBar;

import java.util.ArrayList;
import java.util.List;

public class YKBrandPresenter extends BasePresenter implements YKBrandContract.Presenter {
    private YkanIRInterface ykanInterface;    //初始化YK遥控的接口
    private BrandResult brandResult;
    /**
     * Written on the worker thread in initYK and read later in mHandler, once the message has been
     * posted.
     */
    private List<Brand> brands = new ArrayList<>();
    private ListAdapter listAdapter;
    private List<Category> listCategorys = new ArrayList<>();

    @Override
    public YKBrandActivity getView() {
        return (YKBrandActivity) super.getView();
    }


    @Override
    public void notifyEmpty() {
    }

    @Override
    public void initYK() {
        // A new interface and worker thread are created on every call, including each
        // pull-to-refresh.
        ykanInterface = new YkanIRInterfaceImpl(getView());
        getView().showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The current device id is set on the SDK manager before the brand query.
                YkanSDKManager.getInstance().setDeviceId(YKManager.getykManager().getCurrentDevice().getUuid());
                brandResult = ykanInterface.getBrandsByType(getView().tid);
                Message message = new Message();
                // A null result finishes the screen (what 3), while an empty list only shows the
                // empty state (what 2).
                if (brandResult == null) {//获取设备品牌失败
                    message.what = 3;
                    mHandler.sendMessage(message);
                    return;
                }
                brands = brandResult.getRs();

                if (brands == null || brands.isEmpty()) {
                    message.what = 2;
                    mHandler.sendMessage(message);
                } else {
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            }
        }).start();

    }

    @Override
    public void initOnItemClickListener(final int tid) {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Brand brand = (Brand) listAdapter.getItem(position);

                // Only these tid values open the matching screen, which is passed the type plus
                // the brand id and name. Any other tid only shows an error toast.
                if (tid == 7 || tid == 6 || tid == 10 || tid == 5 || tid == 2 || tid == 1 || tid == 8) {
                    Intent intent = new Intent();
                    intent.putExtra("tid", tid);
                    intent.putExtra("bid", brand.getBid());
                    intent.putExtra("bname", brand.getName());
                    intent.setClass(getView(), MatchActivity.class);
                    getView().startActivity(intent);
                } else {
                    getView().showToast(R.string.yk_erro);
                }
            }
        };
        getView().setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initOnTouchLetter() {
        SlideBar.OnTouchLetterChangeListenner onTouchLetterChangeListenner = new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String s) {
                getView().tvLetter.setText(s);
                // Down and move keep the letter overlay shown. Every other action, such as up or
                // cancel, hides it 200 ms later.
                switch (event.getAction()) {
                    default:
                        getView().tvLetter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getView().tvLetter.setVisibility(View.GONE);
                            }
                        }, 200);
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        getView().tvLetter.setVisibility(View.VISIBLE);
                        break;

                }
                int index = indexOf(s);
                // Scrolls to the flat list position of the touched letter's group. A letter that
                // has no group falls back to the last category.
                getView().YKList.setSelection(indexCount(index));
            }
        };
        getView().setOnTouchLetterChangeListenner(onTouchLetterChangeListenner);
    }

    @Override
    public void initRefreshLayout() {
        PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {//刷新的时候回调

                initYK();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//加载更多的时候回调

            }
        };
        getView().setOnRefreshListener(listener);
    }

    /**
     * Returns the category whose name equals s. If none matches and there are at least two
     * categories, it returns the last one, which is the catch-all group after Z; otherwise it
     * returns 0.
     */
    private int indexOf(String s) {
        for (int i = 0; i < listCategorys.size(); i++) {
            if (listCategorys.get(i).name.equals(s))
                return i;

        }
        if (listCategorys != null) {
            if (listCategorys.size() > 1) {
                return listCategorys.size() - 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }

    }

    /**
     * Converts a category index into a list position by counting one header row plus all items for
     * every earlier category. For example, if groups 0 and 1 hold 2 and 0 items, index 2 maps to
     * (2+1)+(0+1)=4.
     */
    private int indexCount(int index) {
        int number = 0;
        for (int i = 0; i < index; i++) {
            number = number + listCategorys.get(i).mList.size() + 1;
        }
        return number;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the presenter. The worker thread's messages are therefore handled there, not on the
     * worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://获取遥控器品牌成功
                    getView().hideEmpty();
                    // Rebuilds the groups from scratch on each successful load, so a refresh never
                    // duplicates entries.
                    listCategorys.clear();
                    listCategorys.add(new Category("常用"));
                    Tools tools = new Tools();
                    // 将每一个字母视为一组名称,字母 A-Z
                    for (int i = 65; i <= 90; i++) {
                        listCategorys.add(new Category(String.valueOf((char) i)));
                    }
                    listCategorys.add(new Category("其他"));

                    for (Brand brand : brands) {

                        // Brands with common == 1 go only to the first group. All others are filed
                        // under the pinyin head character of their name. Anything not matching A
                        // to Z falls into the last group through indexOf.
                        if (brand.getCommon() == 1)//常用
                        {
                            listCategorys.get(0).addItem(brand);
                        } else//分配到具体的字母类别
                        {
                            int index = indexOf(tools.getPinYinHeadChar(brand.getName()));
                            listCategorys.get(index).addItem(brand);
                        }

                    }
                    // The adapter is replaced, not updated, each time brands load.
                    listAdapter = new ListAdapter(getView(), listCategorys, R.layout.lv_yk_item) {
                        @Override
                        public void convert(ViewHolder holder, Object item) {
                            Brand brand = (Brand) item;
                            ((TextView) (holder.getView(R.id.content))).setText(brand.getName());
                        }
                    };
                    getView().hideLoading();
                    getView().refreshDone();
                    getView().setListAdapter(listAdapter);
                    break;
                case 2: //获取遥控器失败
                    getView().hideLoading();
                    getView().refreshDone();
                    getView().showEmpty();
                    break;
                case 3: //网络异常
                    getView().hideLoading();
                    getView().refreshDone();
                    getView().showToast("未搜索到数据");
                    getView().finish();
                    break;
            }

        }
    };


}
