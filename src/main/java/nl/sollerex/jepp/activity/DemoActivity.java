package nl.sollerex.jepp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.CirclePageIndicator;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.adapter.DemoPagerAdapter;

/**
 * Show demo to welcome first-time users
 */
public class DemoActivity extends BaseActivity {

    /**
     * Package-visible so the generated binder can assign it.
     */
    @Bind(R.id.pager) ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        ButterKnife.bind(this);

        // Set the adapter and page indicator
        DemoPagerAdapter adapter = new DemoPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(adapter);

        // The indicator is looked up directly, not bound, so R.id.titles must exist in
        // activity_demo.
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.titles);
        indicator.setViewPager(mPager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * User has seen the demo, remember this
     */
    private void markDemoSeen() {
        // Stores "demo" = true in the private "demo" preferences. apply writes in the background,
        // but the value is readable at once.
        SharedPreferences prefs = getSharedPreferences("demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("demo", true);
        edit.apply();
    }

    @OnClick(R.id.close)
    public void close() {
        // User has seen the demo, close it
        markDemoSeen();
        finish();
    }

    @Override
    public void onBackPressed() {
        // User has seen the demo, go exit
        markDemoSeen();
        super.onBackPressed();
    }

    @Override
    public void onToken(String token, int action) {
        // This feature is not in here
    }

    @Override
    public void onError() {
        // This feature is not in here
    }
}
