/*
 * Binds a list of row maps to ListView rows: each row shows the map's "Qun_Title" value as text,
 * and that same title picks a background drawable for the row's icon container. getView inflates a
 * new row or reuses a recycled one, stores the row map in temp and the row's holder in viewHolder,
 * and then hands off to one of two painting methods chosen by the isLeftlistClick flag fixed at
 * construction. Without a click, setAdapterContent gives each known title its base drawable. With
 * a click, getView first turns clickName into an index p from 0 to 12, and setAdapterClick gives
 * the title mapped to that index its "1"-suffixed drawable while the other rows keep base
 * drawables. Neither painting method takes parameters; both read temp and viewHolder, so they are
 * correct only right after getView has set those two fields for the row being bound.
 */
package Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalio.R;
import com.fenlalio.imageListview.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter keeps per-row state in fields rather than in locals. Callers must pass a non-null
 * list in which every map holds a "Qun_Title" entry. When isLeftlistClick is true, clickName must
 * also be non-null, because getView calls equals on it.
 */
public class MyNewAdapter extends BaseAdapter {
    /**
     * The list is kept by the reference the caller passes in, and getCount and getView read it
     * directly. Any change the caller makes to it shows up the next time the ListView asks for
     * rows.
     */
    ArrayList<HashMap<String, String>> qunFatherList;
    /**
     * Holds the map of the row currently being bound. getView assigns it before either painting
     * method runs, and both methods read "Qun_Title" from it. Between calls it still holds the
     * last row that was bound.
     */
    private HashMap<String, String> temp;
    /**
     * Holds the holder of the row currently being bound, shared with the painting methods. getView
     * replaces it on every call, so it describes one row only for the length of that call.
     */
    ViewHolder viewHolder = null;
    private Context mContext;
    /**
     * Chosen once in the constructor and never changed here. It decides, for every row, whether
     * getView paints with setAdapterContent (false) or with the clickName-to-index mapping
     * followed by setAdapterClick (true).
     */
    boolean isLeftlistClick;
    /**
     * Read only on the click path. It is compared against thirteen fixed titles to choose p.
     */
    String clickName;
    /**
     * Starts as the constructor's positionClick. On the click path getView overwrites it whenever
     * clickName equals one of the thirteen mapped titles, so positionClick only takes effect when
     * clickName matches none of them. setAdapterClick paints a row only when p is between 0 and
     * 12.
     */
    int p;
    /**
     * One loader per adapter, built from the same context used for inflating rows.
     */
    private ImageLoader mImageLoader;
    private static final String TAG = "LoaderAdapter";

    /**
     * Stores every argument as given; the list is not copied. Example: (ctx, list, true, 7,
     * "学院动态") first sets p to 7, but getView then maps "学院动态" to 4, so rows are painted as if
     * index 4 had been passed.
     */
    public MyNewAdapter(Context context, ArrayList<HashMap<String, String>> qunFatherList, boolean isLeftlistClick, int positionClick, String clickName) {
        mContext = context;
        this.qunFatherList = qunFatherList;
        this.isLeftlistClick = isLeftlistClick;
        this.p = positionClick;
        this.clickName = clickName;
        // Built here, so getImageLoader hands out the same instance for the whole life of the
        // adapter.
        mImageLoader = new ImageLoader(context);
    }

    /**
     * Returns the loader created in the constructor. Nothing in this class reassigns it.
     */
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public int getCount() {
        // The row count is the current size of the shared list. A null list would throw here on
        // the first layout pass.
        return qunFatherList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position as an Integer, not the row's map. Code that needs the row
        // data has to index qunFatherList with the position itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id refers to a slot in the list, not to a particular map.
        // Reordering the list changes which map each id points to.
        return position;
    }

    /**
     * Reuses or builds the row view, loads the row's map into temp, then paints it with the method
     * chosen by isLeftlistClick. Every path returns the same convertView it filled, whether it was
     * new or recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The ListView passes back a row view it returned earlier whenever one can be reused. A
        // row is inflated and its children looked up only when there is none, which keeps
        // findViewById off the path for recycled rows.
        if (convertView == null) {
            // Inflated without a parent, so the returned root is not attached here; the ListView
            // attaches the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.mainmenulistitem, null);
            viewHolder = new ViewHolder();
            // The item layout must declare leftlistquntitle as a TextView and leftqunimage as a
            // RelativeLayout. Any other view type fails these casts with a ClassCastException.
            viewHolder.qunTitle = (TextView) convertView
                    .findViewById(R.id.leftlistquntitle);
            viewHolder.mImageView = (RelativeLayout) convertView
                    .findViewById(R.id.leftqunimage);

            // Storing the holder as the row's tag lets a later call that receives this view as
            // convertView take the holder back without looking its children up again.
            convertView.setTag(viewHolder);
        } else {
            // A recycled row's views still show the previous row's text and background. They
            // become correct only because the painting step below sets both again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The ListView supplies positions below getCount, so get does not go out of range unless
        // the list shrinks without the adapter being told.
        temp = qunFatherList.get(position);
        // The flag is the same for every row, so all rows in one adapter go down the same branch.
        if (!isLeftlistClick) {
            setAdapterContent();
        } else {
            //若点击的是ListView,根据不同点击条目，转为相应p值
            if (clickName.equals("收藏夹")) {
                // Example: clickName "收藏夹" gives p = 0, which setAdapterClick uses to give the 收藏夹
                // row shoucang1.
                p = 0;
            } else if (clickName.equals("所有栏目")) {
                p = 1;
            } else if (clickName.equals("摇一摇")) {
                p = 2;
            } else if (clickName.equals("兼职就业")) {
                p = 3;
            } else if (clickName.equals("学院动态")) {
                p = 4;
            } else if (clickName.equals("公文通")) {
                // Example: clickName "公文通" gives p = 5, and case 5 of setAdapterClick gives the
                // 公文通 row gongwentong1.
                p = 5;
            } else if (clickName.equals("眼观天下")) {
                p = 6;
            } else if (clickName.equals("校园社交")) {
                p = 7;
            } else if (clickName.equals("校园生活")) {
                p = 8;
            } else if (clickName.equals("社团风采")) {
                p = 9;
            } else if (clickName.equals("学术交流")) {
                p = 10;
            } else if (clickName.equals("著名校友")) {
                p = 11;
            } else if (clickName.equals("更多频道")) {
                // A clickName that matches none of these thirteen titles leaves p at its previous
                // value, which on the first call is the constructor's positionClick.
                p = 12;
            }
            // p is fully settled before this call. The title-to-index order above must stay in
            // step with the case numbers in setAdapterClick. For example, "摇一摇" becomes 2, and
            // case 2 gives only the 摇一摇 row yaoyiyao1. Because clickName never changes, every row
            // in one adapter ends up with the same p.
            setAdapterClick();
        }

        return convertView;
    }

    /**
     * Paints the current row for the unclicked state. Every branch sets the text to the row's own
     * title and chooses the background from the title alone. The titles listed each get their own
     * drawable; 眼观天下 and any other title get xinwen.
     */
    private void setAdapterContent() {

        // Each test looks up "Qun_Title" again. A map without that key gives null, and calling
        // equals on it throws a NullPointerException.
        if (temp.get("Qun_Title").equals("收藏夹")) {
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView.setBackgroundResource(R.drawable.shoucang);
        } else if (temp.get("Qun_Title").equals("所有栏目")) {
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView.setBackgroundResource(R.drawable.suoyoulanmu);
        } else if (temp.get("Qun_Title").equals("摇一摇")) {
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView.setBackgroundResource(R.drawable.yaoyiyao);

        } else if (temp.get("Qun_Title").equals("兼职就业")) {
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView.setBackgroundResource(R.drawable.jianzhijiuye);
        } else if (temp.get("Qun_Title").equals("公文通")) {
            // In this unclicked path the 公文通 row is given gongwentong1, the same drawable that
            // case 5 of setAdapterClick gives the 公文通 row. Every other case there gives it
            // gongwentong.
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));

            viewHolder.mImageView
                    .setBackgroundResource(R.drawable.gongwentong1);
        } else if (temp.get("Qun_Title").equals("眼观天下")) {
            // This branch and the final else choose the same drawable, so 眼观天下 rows look the same
            // as rows with unlisted titles.
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
        } else if (temp.get("Qun_Title").equals("校园生活")) {
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView
                    .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
        } else if (temp.get("Qun_Title").equals("学院动态")) {
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView
                    .setBackgroundResource(R.drawable.xueyuandongtai);
        } else if (temp.get("Qun_Title").equals("校园社交")) {
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView
                    .setBackgroundResource(R.drawable.xiaoyuanshejiao);
        } else {
            // Catch-all for titles not listed above, such as 社团风采, 学术交流, 著名校友 and 更多频道. They all
            // share xinwen with 眼观天下.
            viewHolder.qunTitle.setText(temp.get("Qun_Title"));
            viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
        }
    }

    /**
     * Paints the current row for the clicked state. Each case repeats the same title-to-drawable
     * chain and swaps in the "1"-suffixed drawable for the one title that getView maps to that
     * case number. The titles are distinct strings, so each row matches at most one branch, and
     * the varying order of else-if tests within a case does not change any result.
     */
    private void setAdapterClick() {

        // A p outside 0 to 12 matches no case, so neither setText nor setBackgroundResource runs.
        // A recycled row then keeps the previous row's title and icon, and a new row keeps the
        // layout's defaults.
        switch (p) {
            // Index 0 (clickName 收藏夹): only the 收藏夹 row takes shoucang1. 所有栏目 keeps suoyoulanmu,
            // and the other titles get the same drawables as in setAdapterContent, except that 公文通
            // gets gongwentong here.
            case 0:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang1);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else {
                    // 眼观天下 has no branch of its own in this case, so it lands here with xinwen,
                    // together with every title not tested above.
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;

            //点击ListView的不同条目，进行设置
            case 1:
                // Index 1 (clickName 所有栏目): only the 所有栏目 row takes suoyoulanmu1, and 收藏夹 goes
                // back to plain shoucang.
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu1);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 2 (clickName 摇一摇): only the 摇一摇 row takes yaoyiyao1. All other listed titles
            // keep their base drawables.
            case 2:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao1);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 3 (clickName 兼职就业): only the 兼职就业 row takes jianzhijiuye1. Here 学院动态 and 校园社交
            // are tested before 校园生活, which does not change the outcome because the titles are
            // distinct.
            case 3:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye1);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 4 (clickName 学院动态): only the 学院动态 row takes xueyuandongtai1.
            case 4:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai1);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 5 (clickName 公文通): only the 公文通 row takes gongwentong1. 学院动态 is tested last
            // here and still gets its base drawable.
            case 5:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong1);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 6 (clickName 眼观天下): this is the only case up to 8 with an explicit 眼观天下
            // branch, because that row must take xinwen1 rather than the xinwen it would get from
            // the else branch.
            case 6:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("眼观天下")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xinwen1);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 7 (clickName 校园社交): only the 校园社交 row takes xiaoyuanshejiao1. Here 兼职就业 is
            // tested before 摇一摇, with no effect on results.
            case 7:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao1);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 8 (clickName 校园生活): only the 校园生活 row takes xiaoyuanshenghuo1.
            case 8:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo1);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 9 (clickName 社团风采): the 社团风采 row takes xinwen1. The explicit 眼观天下 branch here
            // gives xinwen, the same drawable the else branch would give.
            case 9:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else if (temp.get("Qun_Title").equals("眼观天下")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xinwen);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else if (temp.get("Qun_Title").equals("社团风采")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xinwen1);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 10 (clickName 学术交流): the 学术交流 row takes xinwen1, and 眼观天下 again gets plain
            // xinwen through its own branch.
            case 10:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else if (temp.get("Qun_Title").equals("眼观天下")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xinwen);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else if (temp.get("Qun_Title").equals("学术交流")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xinwen1);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 11 (clickName 著名校友): the 著名校友 row takes xinwen1. Here 学院动态 is tested after it.
            case 11:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else if (temp.get("Qun_Title").equals("著名校友")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xinwen1);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
            // Index 12 (clickName 更多频道): the 更多频道 row takes xinwen1. Without a click, this title
            // gets xinwen from the fallback in setAdapterContent.
            case 12:
                if (temp.get("Qun_Title").equals("收藏夹")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.shoucang);
                } else if (temp.get("Qun_Title").equals("兼职就业")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.jianzhijiuye);
                } else if (temp.get("Qun_Title").equals("所有栏目")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.suoyoulanmu);
                } else if (temp.get("Qun_Title").equals("摇一摇")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.yaoyiyao);
                } else if (temp.get("Qun_Title").equals("公文通")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.gongwentong);
                } else if (temp.get("Qun_Title").equals("校园生活")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshenghuo);
                } else if (temp.get("Qun_Title").equals("校园社交")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xiaoyuanshejiao);
                } else if (temp.get("Qun_Title").equals("更多频道")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xinwen1);
                } else if (temp.get("Qun_Title").equals("学院动态")) {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView
                            .setBackgroundResource(R.drawable.xueyuandongtai);
                } else {
                    viewHolder.qunTitle.setText(temp.get("Qun_Title"));
                    viewHolder.mImageView.setBackgroundResource(R.drawable.xinwen);
                }
                break;
        }
    }

    /**
     * Caches the two child views of one inflated row. Exactly one instance is created per inflated
     * row and stored as that row's tag.
     */
    static class ViewHolder {
        /**
         * Shows the row's "Qun_Title" value. Both painting methods set it on every branch they
         * take.
         */
        TextView qunTitle;
        /**
         * The icon container whose background drawable is switched according to the title and the
         * click state; no image is loaded into it by this class.
         */
        RelativeLayout mImageView;
    }

}
