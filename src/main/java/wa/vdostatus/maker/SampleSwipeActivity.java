/*
 * Shows the images of MultiTempBackgroundActivity.sampleItems in a swipeable ViewPager, starting
 * at the "position" extra. Each page is loaded with Glide from the item's path into a
 * TouchImageView. The left and right buttons move one page at a time and hide at the ends, and
 * onPageSelected repeats the same end checks for both swipes and button moves. Share captures the
 * pager as it is drawn and sends it as a PNG stream. Interstitial ads are shown on back and on
 * alternate page changes.
 */
package wa.vdostatus.maker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;

import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.MediaItem;
import wa.vdostatus.maker.utils.TouchImageView;

public class SampleSwipeActivity extends BaseActivity {
    /**
     * This field is static, so the alternation carries over between openings of this screen. If
     * the last change before leaving set it to 1, the first change on the next opening shows no
     * ad.
     */
    public static int pageChangeToggle;
    private int currentPosition;
    private ImageView shareButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView backButton;
    private ViewPager viewPager;
    private Bitmap currentBitmap;

    private void readPosition() {
        // Defaults to 0 when the extra is missing.
        this.currentPosition = getIntent().getIntExtra("position", 0);
        Log.e("Position==>", "" + this.currentPosition);
    }

    private Bitmap captureViewPager() {
        // The pager's drawing cache is copied into a new bitmap before destroyDrawingCache
        // releases the cache. What is returned is the pager as drawn at this moment, showing the
        // current page.
        this.viewPager.postInvalidate();
        this.viewPager.setDrawingCacheEnabled(true);
        this.viewPager.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(this.viewPager.getDrawingCache());
        this.viewPager.destroyDrawingCache();
        return bitmap;
    }

    private void bindViews() {
        this.shareButton = findViewById(R.id.Share_Iv);
        this.backButton = findViewById(R.id.Back_Iv);
        this.nextButton = findViewById(R.id.Iv_Right);
        this.previousButton = findViewById(R.id.Iv_Left);
        getIntent().getStringExtra("Tital");


        TextView tvTemp = findViewById(R.id.Edittext_tv);
        // The font is read from the asset fonts/2.ttf, and createFromAsset throws if that file is
        // absent.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/2.ttf");


        tvTemp.setTypeface(typeface);
    }

    private void loadAdBanner() {
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(), adContainer);
    }

    private void loadInterstitialAd() {
        AdHelper.loadStartAppAd(this);
    }

    private void updateNavButtons() {
        // With 5 items, position 0 hides previous, 4 hides next and 2 shows both. With an empty
        // list, size() - 1 is -1, so next is hidden as well.
        if (this.currentPosition == 0) {
            this.previousButton.setVisibility(View.GONE);
        } else {
            this.previousButton.setVisibility(View.VISIBLE);
        }
        if (this.currentPosition >= MultiTempBackgroundActivity.sampleItems.size() - 1) {
            this.nextButton.setVisibility(View.GONE);
        } else {
            this.nextButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupPager() {
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        this.viewPager = findViewById(R.id.pager);
        this.viewPager.setAdapter(adapter);
        // setCurrentItem runs before the listener is added, so the starting page does not count
        // toward the ad alternation.
        this.viewPager.setCurrentItem(this.currentPosition);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The interstitial is shown on every other page change
                if (SampleSwipeActivity.pageChangeToggle == 0) {
                    SampleSwipeActivity.pageChangeToggle = SampleSwipeActivity.pageChangeToggle + 1;
                    SampleSwipeActivity.this.showInterstitialAd();
                } else {
                    SampleSwipeActivity.pageChangeToggle = 0;
                }
                // Both buttons are shown and then hidden again at the ends, which covers swipes
                // that the click handlers never see. Page moves made by the buttons'
                // setCurrentItem also land here and advance the ad toggle.
                SampleSwipeActivity.this.nextButton.setVisibility(View.VISIBLE);
                SampleSwipeActivity.this.previousButton.setVisibility(View.VISIBLE);
                if (position <= 0) {
                    SampleSwipeActivity.this.previousButton.setVisibility(View.GONE);
                    position = 0;
                }
                if (position >= MultiTempBackgroundActivity.sampleItems.size() - 1) {
                    SampleSwipeActivity.this.nextButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupClickListeners() {
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read back from the pager, because swipes change the page without
                // updating currentPosition. With 5 items and page 3 showing, it becomes 4, reaches
                // the last index, is clamped to 4, and next is hidden.
                SampleSwipeActivity.this.currentPosition = SampleSwipeActivity.this.viewPager.getCurrentItem();
                SampleSwipeActivity.this.currentPosition++;
                if (SampleSwipeActivity.this.currentPosition >= MultiTempBackgroundActivity.sampleItems.size() - 1) {
                    SampleSwipeActivity.this.currentPosition = MultiTempBackgroundActivity.sampleItems.size() - 1;
                    SampleSwipeActivity.this.nextButton.setVisibility(View.GONE);
                }
                SampleSwipeActivity.this.previousButton.setVisibility(View.VISIBLE);
                SampleSwipeActivity.this.viewPager.setCurrentItem(SampleSwipeActivity.this.currentPosition);
            }
        });
        this.previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read back from the pager in the same way. From page 1 it goes to
                // 0 and previous is hidden; from 0 it stays at 0.
                SampleSwipeActivity.this.currentPosition = SampleSwipeActivity.this.viewPager.getCurrentItem();
                SampleSwipeActivity.this.currentPosition--;
                if (SampleSwipeActivity.this.currentPosition <= 0) {
                    SampleSwipeActivity.this.currentPosition = 0;
                    SampleSwipeActivity.this.previousButton.setVisibility(View.GONE);
                }
                SampleSwipeActivity.this.nextButton.setVisibility(View.VISIBLE);
                SampleSwipeActivity.this.viewPager.setCurrentItem(SampleSwipeActivity.this.currentPosition);
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SampleSwipeActivity.this.shareImage();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SampleSwipeActivity.this.onBackPressed();
            }
        });
    }

    private void shareImage() {
        String shareTitle = getResources().getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        // The shared image is the pager as drawn now, after AppUtils.prepareForShare. If saving it
        // throws, a toast is shown and no chooser opens.
        Bitmap bitmap = AppUtils.prepareForShare(captureViewPager());
        Uri uri = null;
        try {
            uri = AppUtils.saveBitmapForShare(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.something_went_wrong_message));
            return;
        }
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    private void showInterstitialAd() {
        AdHelper.showStartAppInterstitial(this);
    }

    @Override
    public void onBackPressed() {
        // Back always shows the interstitial before finishing, and no result is set.
        showInterstitialAd();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_sample_swipe_);

        // readPosition must come before updateNavButtons and setupPager, which both read
        // currentPosition. viewPager is assigned only in setupPager; the click handlers read it
        // only when tapped.
        readPosition();
        bindViews();
        setupClickListeners();
        updateNavButtons();
        setupPager();
        loadAdBanner();
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * Builds one page per entry of MultiTempBackgroundActivity.sampleItems, and reads the count
     * from that static list on every getCount call.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return MultiTempBackgroundActivity.sampleItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the inflated pager_item view, so the root of that layout must be
            // a LinearLayout, or this cast and the one in destroyItem throw.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pagerItem = this.inflater.inflate(R.layout.pager_item, container, false);
            TouchImageView imageView = pagerItem.findViewById(R.id.imageView);

            MediaItem item = MultiTempBackgroundActivity.sampleItems.get(position);

            try {
                // image_thumb is shown until Glide delivers the bitmap. Both listener methods
                // return false, so Glide still passes results and failures on to the target as
                // usual.
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
                if (item.isLoaded()) {
                    RequestBuilder<Bitmap> request = Glide.with(SampleSwipeActivity.this).asBitmap();
                    request.load(Uri.parse(item.getPath()));
                    request.apply(requestOptions);
                    request.listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
                    // SIZE_ORIGINAL asks for the full-size bitmap. The target sets it on this
                    // page's own imageView, which was captured when the page was built.
                    request.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            SampleSwipeActivity.this.currentBitmap = bitmap;
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    RequestBuilder<Bitmap> request = Glide.with(SampleSwipeActivity.this).asBitmap();

                    request.load(Uri.parse(item.getPath()));

                    request.apply(requestOptions);
                    request.listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
                    request.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            SampleSwipeActivity.this.currentBitmap = bitmap;
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            } catch (Exception e) {
                // A failure while setting up the request is only logged; the page is still added,
                // with no image loaded.
                e.printStackTrace();
            }

            // The view is added to the container before it is returned, as PagerAdapter expects,
            // and destroyItem removes it again.
            container.addView(pagerItem);
            return pagerItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }
}
