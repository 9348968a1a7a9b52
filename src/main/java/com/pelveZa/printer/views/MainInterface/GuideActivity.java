/*
 * Shows a swipeable sequence of guide images, picking one image set when the SIM country code
 * contains CN and another otherwise, with a row of dots tracking the current page. The adapter
 * reports an effectively endless count and maps each position onto the five images by remainder,
 * so the same ImageView objects are reused and the user can swipe either way. The start button
 * appears only on the last image. Tapping it opens the login screen and, if the checkbox is
 * ticked, first records in the info2 preferences that the guide need not show again.
 */
package com.pelveZa.printer.views.MainInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.LoginAndRegister.LoginActivity;

import java.util.Locale;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    public static String PREF_IS_FIRST_TIME = "isFirstTime";

    /**
     * Returns true when the SIM country ISO string, uppercased, contains CN; an empty or null
     * value gives false.
     */
    public static boolean isChinaSim(Context context) {
        TelephonyManager tmanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String szSimCountry = tmanager.getSimCountryIso();
        if (!TextUtils.isEmpty(szSimCountry)
                && szSimCountry.toUpperCase(Locale.US).contains("CN")) {// 在中国
            return true;
        } else
            return false;
    }

    private ButtonBgUi start;
    private CheckBox cb;
    private int[] imgs;// 导航图片集合
    private ImageView[] pages;// 存储内容ViewPager里面的imageview
    private ImageView[] indicators;// 存储导航指示点的imageview
    private ViewPager viewPager;
    private Context context = this;

    /**
     * Marks the dot at position as selected and all others as unselected. The start button is
     * shown only when position is the last index, which is 4 for five images.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                // 根据当前条目，更新导航指示点
                indicators[i].setBackgroundResource(R.drawable.background_show);
                if (i == imgs.length - 1) {// 设置按钮的显示状态
                    start.setVisibility(View.VISIBLE);
                } else {
                    start.setVisibility(View.GONE);
                }

            } else {
                indicators[i].setBackgroundResource(R.drawable.background_dismiss);
            }
        }

    }
    /**
     * Static cache of the info2 preferences, filled lazily by setFirstTimeDone.
     */
    public static SharedPreferences prefs;

    /**
     * Writes isFirstTime as false synchronously with commit and returns whether the write
     * succeeded; the launch screen reads this flag to decide whether to skip the guide.
     */
    public boolean setFirstTimeDone() {
        if (prefs == null) {
            prefs = getSharedPreferences("info2", MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PREF_IS_FIRST_TIME, false);
        return edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        start = findViewById(R.id.start_main);
        cb = findViewById(R.id.guide_cb);
        ViewGroup ll = findViewById(R.id.main_indicators);
        viewPager = findViewById(R.id.guide_vp);

        if (GuideActivity.isChinaSim(context)) {
            imgs = new int[]{
                    R.mipmap.guide1,
                    R.mipmap.guide2,
                    R.mipmap.guide3,
                    R.mipmap.guide4,
                    R.mipmap.jia_guide5
            };
        } else {
            imgs = new int[]{
                    R.mipmap.guide1_foreign_lang,
                    R.mipmap.guide2_foreign_lang,
                    R.mipmap.guide3_foreign_lang,
                    R.mipmap.guide4_foreign_lang,
                    R.mipmap.jia_guide5
            };
        }

        // 根据数组长度，创建页码数组
        indicators = new ImageView[imgs.length];

        for (int i = 0; i < indicators.length; i++) {
            // 创建imageview对象
            ImageView imageView = new ImageView(this);
            // Fixed 10 by 10 pixel size; the LinearLayout params passed to addView below replace
            // these.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            indicators[i] = imageView;
            // 给每个页码设置默认/选中的图片
            if (i == 0) {// 第一个条目为选中的图片
                imageView.setBackgroundResource(R.drawable.background_show);
            } else {// 其他条目为默认的图片
                imageView.setBackgroundResource(R.drawable.background_dismiss);
            }

            // 为线性布局设置参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // 设置参数，设置边距
            params.leftMargin = 5;
            params.rightMargin = 5;
            // 将页码对象添加到线性布局
            ll.addView(imageView, params);
        }
        // 根据数组，创建ViewPager里面ImageView控件
        pages = new ImageView[imgs.length];
        // One ImageView per image; these same views serve as the pager's pages for every position.
        for (int i = 0; i < pages.length; i++) {
            ImageView imageView = new ImageView(this);
            pages[i] = imageView;
            // 给imageview设置图片
            imageView.setBackgroundResource(imgs[i]);
        }
        // 给viewpager设置适配器
        viewPager.setAdapter(new GuidePagerAdapter());
        // 设置监听，只关注页面选中
        viewPager.setOnPageChangeListener(this);

        // 从较大的位置开始，从而达到左右都可以滑的视觉效果
        viewPager.setCurrentItem(pages.length * 100);

        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a ticked checkbox stops the guide from showing on the next launch. Either
                // way the login screen opens, and this activity is not finished.
                if (cb.isChecked()) {
                    setFirstTimeDone();
                }
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reduces the large pager position to an image index. The starting position 5 * 100 = 500 maps
     * to 0, and one swipe back to 499 maps to 4, the last image.
     */
    @Override
    public void onPageSelected(int position) {
        // 显示真实的条目
        updateIndicator(position % pages.length);
    }

    /**
     * The adapter selects a page by taking the position modulo the image count.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {// ViewPager里面条目的数量
            // 为了实现ViewPager可以左右滑动
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the shared view for this position. Positions far apart map to the same view, so
         * addView can throw when the view already has a parent; that exception is ignored and the
         * existing view is returned.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // 防止意外，重复添加报错
            try {
                ((ViewPager) container).addView(pages[position % pages.length],
                        0);
            } catch (Exception e) {

            }
            return pages[position % pages.length];
        }

        /**
         * Nothing is removed, so views stay attached for reuse, which is why instantiateItem must
         * tolerate adding them again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }
    }

}
