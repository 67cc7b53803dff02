/*
 * Full-screen pager over a list of image tracks passed in the starting intent, opening at a given
 * position. The activity reads the list and position, and the nested fragment creates the
 * ViewPager, stores it in the activity's mPager and attaches an adapter that builds each page from
 * mPhotos. GIF files get a WebView page with an extract button, while other images get an
 * ImageView loaded by MyImageUtil. While a GIF is being created the screen refuses to open, and
 * the extract button refuses to start.
 */
package com.telrilio.video_to_gif.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MyApp;
import com.telrilio.video_to_gif.app.MyTheme;
import com.telrilio.video_to_gif.base.BaseFragment;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.service.CreateGifService;
import com.telrilio.video_to_gif.submenu.MenuImageActivity;
import com.telrilio.video_to_gif.util.MyImageUtil;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends Activity {

    private static final String TAG = "ImagePagerActivity";

    private ImageButton mMenuButton;
    private ArrayList<Track> mPhotos;
    private int mPosition;
    private ViewPager mPager;
    private int mCurrentPosition;
    private boolean mIsFiles;

    private MyImageUtil mMyImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // While CreateGifService is running, the screen shows a notice and finishes without
        // setting content, so none of the fields below are set.
        if (CreateGifService.isRunning()) {
            Toast.makeText(this, R.string.please_wait_creating_gif, Toast.LENGTH_SHORT).show();
            finish();
        }else {
            setContentView(R.layout.activity_image_pager);

            mMenuButton = (ImageButton) findViewById(R.id.menuButton);
            mMenuButton.setImageResource(MyTheme.menu);


            // EXTRA_PHOTOS has to be present: the adapter reads mPhotos for its page count and its
            // pages without a null check.
            mPhotos = getIntent().getParcelableArrayListExtra("EXTRA_PHOTOS");
            mPosition = getIntent().getIntExtra("EXTRA_POSITION", 0);
            mIsFiles = getIntent().getBooleanExtra("EXTRA_IS_FILES", false);

            mMyImage = MyApp.getInstance().getMyImageUtil();
            // The shared image cache is cleared before any page loads.
            mMyImage.clearCache();

            // When the screen is made again, the framework restores the fragment it had.
            if (savedInstanceState == null) {
                Fragment fr = new ImagePagerFragment();
                getFragmentManager().beginTransaction().add(R.id.conteinerImages, fr).commit();
            }


            mMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mPager is set by the fragment's onCreateView, so a tap before that does
                    // nothing; the current item indexes mPhotos because the pages follow its
                    // order.
                    if (mPager != null) {

                        int curItem = mPager.getCurrentItem();
                        Track photo = mPhotos.get(curItem);

                        if (photo != null){
                            // Only the track id is passed to the menu screen.
                            startActivity(new Intent(ImagePagerActivity.this, MenuImageActivity.class).putExtra("EXTRA_TRACK", photo.getId()));
                        }else{
                            Toast.makeText(ImagePagerActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

        }

    }


    public static class ImagePagerFragment extends BaseFragment {

        public static final int INDEX = 2;

        private ImageAdapter mAdapter;
        private ImagePagerActivity mActivity;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mActivity = (ImagePagerActivity) getActivity();
            final View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
            // The fragment writes the pager into its activity, which is how the menu button
            // reaches the current page.
            mActivity.mPager = (ViewPager) rootView.findViewById(R.id.pager);


            // Keeps one page on each side of the current one alive.
            mActivity.mPager.setOffscreenPageLimit(1);
            mAdapter = new ImageAdapter(getActivity());
            mActivity.mPager.setAdapter(mAdapter);
            // Opens at EXTRA_POSITION, which is 0 when the extra is missing.
            mActivity.mPager.setCurrentItem(mActivity.mPosition);

            return rootView;
        }



        private class ImageAdapter extends PagerAdapter implements View.OnClickListener {


            private LayoutInflater inflater;
            private Activity ctx;

            private boolean isFirstCall = true;

            ImageAdapter(Activity context){
                ctx = context;
                inflater = LayoutInflater.from(context);
            }

            public Track getItemPath(int curItem) {
                Track photo = mActivity.mPhotos.get(curItem);
                return photo;
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the page view that instantiateItem returned, so it can be removed
                // directly.
                View imageView = (View) object;
                if (imageView != null){
                    container.removeView(imageView);
                }

            }

            @Override
            public int getCount() {
                return mActivity.mPhotos.size();
            }

            /**
             * Returns the page view itself as the key object, which isViewFromObject compares with
             * equals.
             */
            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                View imageLayout = null;
                Track photo = mActivity.mPhotos.get(position);
                String path = photo.getArtworkUrl();

                // With no path, a blank page view is returned without being added to the
                // container.
                if(TextUtils.isEmpty(path)){
                    Toast.makeText(ctx, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                    View v = (ImageView) inflater.inflate(R.layout.row_item_pager_image, view, false);
                    return v;
                }

                try {

                    // Only a lower-case or all-upper-case .gif suffix counts; e.g. "a.Gif" goes to
                    // the ImageView branch.
                    boolean isGIF = (path.endsWith(".gif") || path.endsWith(".GIF"));
                    if (isGIF) {
                        Log.i("instantiateItem", "is gif ");
                        imageLayout = inflater.inflate(R.layout.row_item_pager_image_gif, view, false);

                        File gif = new File(path);
                        // A missing GIF returns its layout without adding it to the container.
                        if (!gif.exists()){
                            Toast.makeText(getActivity(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
                            return imageLayout;
                        }

                        // GIFs are shown in a WebView so that they animate
                        WebView webView = (WebView) imageLayout.findViewById(R.id.image);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);

                        ImageButton menuExtract = (ImageButton)imageLayout.findViewById(R.id.menuExtract);
                        if (menuExtract != null){
                            // The path is kept in the button's tag so onClick can read it without
                            // knowing the page position.
                            menuExtract.setTag(path);
                            menuExtract.setOnClickListener(this);
                        }

                        String summary = "<html><head><style type='text/css'>body{margin:auto auto;text-align:center;background:#212121;} </style></head><body><img src=\"file://"+ path +"\" width=\"100%\" ></body></html>";

                        webView.loadDataWithBaseURL("", summary, "text/html", "utf-8", "");
                    } else {
                        // Other images go into a plain ImageView through MyImageUtil, with no
                        // listener.
                        imageLayout = (ImageView) inflater.inflate(R.layout.row_item_pager_image, view, false);
                        mActivity.mMyImage.displayImageWithListener(path, (ImageView)imageLayout, null);
                    }

                    // Index 0 inserts the page as the first child of the container.
                    view.addView(imageLayout, 0);
                }catch (Exception e){
                    // On any failure a toast is shown, and the returned value is whatever view had
                    // been inflated by then, possibly null.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                }

                return imageLayout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            /**
             * Page state is not saved; after re-creation the pager itself brings back the page it
             * showed.
             */
            @Override
            public void restoreState(Parcelable arg0, ClassLoader arg1) {
            }

            @Override
            public Parcelable saveState() {
                return null;
            }



            @Override
            public void onClick(View view) {
                // Only the extract button is handled: it is refused while a GIF is being created,
                // and otherwise opens TakePicturesFromGifActivity with the GIF path under
                // EXTRA_INDEX.
                int id = view.getId();
                switch (id){
                    case R.id.menuExtract:
                        if (CreateGifService.isRunning()) {
                            Toast.makeText(mActivity, R.string.please_wait_creating_gif, Toast.LENGTH_SHORT).show();
                        }else {
                            String path = (String)view.getTag();
                            startActivity(new Intent(mActivity, TakePicturesFromGifActivity.class).putExtra("EXTRA_INDEX", path));
                        }

                        break;
                }
            }

        }
    }

}
