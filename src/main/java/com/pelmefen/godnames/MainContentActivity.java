/*
 * Hosts a three-tab pager that walks from book to chapter to verse, starting from a book id taken
 * from the launching intent. The tab fragments call back through ContentListener. Each book or
 * chapter press stores new ids in ChapterId and SubChapterId, updates the title, moves to the next
 * tab and asks the adapter to rebuild its pages, which read those fields. A verse press hands the
 * three ids to MainActivity. Interstitial ads are loaded at creation and shown on back and after a
 * verse is chosen.
 */
package com.pelmefen.godnames;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.contentinterface.ContentListener;
import com.example.db.DataBaseHelper;
import com.example.fragment.ChapterFragment;
import com.example.fragment.SubChapterFragment;
import com.example.fragment.SubSubChapterFragment;
import com.example.util.PopUpAds;
import com.example.util.PopUpAdsVerse;

import java.util.ArrayList;

public class MainContentActivity extends AppCompatActivity implements ContentListener {

    TextView txt_title;
    ImageButton imbtn_back;
    ArrayList<String> mFragmentTitleList = new ArrayList<>();
    /**
     * onCreate replaces ChapterId with the intent extra (0 when absent) before the adapter is
     * built. SubChapterId keeps 1 for the Verse tab until a chapter is pressed.
     */
    int ChapterId=6630 , SubChapterId= 1;
    String Title;
    ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    DataBaseHelper dbHelper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_content);


        PopUpAds.LoadInterstitialAds(getApplicationContext());
        PopUpAdsVerse.LoadInterstitialAds(getApplicationContext());

        dbHelper = new DataBaseHelper(getApplicationContext());

        ChapterId = getIntent().getIntExtra("id", 0);
        imbtn_back = (ImageButton) findViewById(R.id.back_btn);
        txt_title = (TextView) findViewById(R.id.title_text);

        // The title starts as the name the database returns for the incoming id.
        Title=dbHelper.getChapterNameById(ChapterId);
        txt_title.setText(Title);

        // Order must match getItem: index 0 is Book, 1 is Chapter and 2 is Verse. getPageTitle
        // reads this list by position, so it needs at least as many entries as getCount returns.
        mFragmentTitleList.add("Book");
        mFragmentTitleList.add("Chapter");
        mFragmentTitleList.add("Verse");

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.main_page_frame_container);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

        imbtn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            if (position == 0) {
                return ChapterFragment.newInstance(ChapterId);
            }else if(position == 1){
                return SubChapterFragment.newInstance(ChapterId);
            }else{
                return SubSubChapterFragment.newInstance(ChapterId, SubChapterId);
            }
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(final Object item) {
            // POSITION_NONE makes notifyDataSetChanged drop every existing page and call getItem
            // again. The fragments are then recreated with the current ChapterId and SubChapterId
            // instead of keeping the ids they were built with.
            return POSITION_NONE;
        }
    }

    @Override
    public void onBookPressed(int id, String name) {
        txt_title.setText(name);
        // Title keeps only the book name, so onChapterPressed can append a number to it without
        // stacking earlier numbers.
        Title = name;
        ChapterId = id;
        viewPager.setCurrentItem(1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChapterPressed(int chapter, int subchapter) {
        ChapterId = chapter;
        SubChapterId = subchapter;
        // For example, book title X and subchapter 3 show "X 3", while Title itself stays X.
        txt_title.setText(Title+" "+subchapter);
        viewPager.setCurrentItem(2);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVersePressed(int chapter_id, int subchapter_id, int rank) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("chapter_id", chapter_id);
        intent.putExtra("subchapter_id", subchapter_id);
        intent.putExtra("rank", rank);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task and
        // delivers the intent to it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        PopUpAdsVerse.ShowInterstitialAds(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is requested after the default back handling has begun finishing this screen.
        PopUpAds.ShowInterstitialAds(getApplicationContext());
    }
}
