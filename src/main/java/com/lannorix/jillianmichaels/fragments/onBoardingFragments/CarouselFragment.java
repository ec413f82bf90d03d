/*
 * Shows one carousel page: a title text and an image loaded from a URL through the Universal Image
 * Loader singleton. The factory keeps both values in fields and in the arguments bundle. Once the
 * activity is created, the fragment reads them back, finds its views and starts the image load.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CarouselFragment extends Fragment {

    private String title;
    private String imageUrl;
    private ImageView imageView;
    private TextView titleTextView;


    /**
     * Title and URL are stored in the arguments bundle so they survive recreation.
     */
    public static CarouselFragment instance(String title, String imageUrl)
    {
        CarouselFragment carouselFragment = new CarouselFragment();
        carouselFragment.title = title;
        carouselFragment.imageUrl = imageUrl;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("imageUrl", imageUrl);
        carouselFragment.setArguments(args);
        return carouselFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView always returns the inflated layout.
        View rootView = getView();

        imageView = (ImageView) rootView.findViewById(R.id.carousel_image_view);
        titleTextView = (TextView) rootView.findViewById(R.id.carousel_title);

        Bundle args = getArguments();
        // The arguments win over the fields, since after recreation only the bundle still holds
        // the values.
        if (args != null) {
            title = args.getString("title");
            imageUrl = args.getString("imageUrl");
        }

        titleTextView.setText(title);



        ImageLoader.getInstance().displayImage(imageUrl, imageView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_carousel, container, false);
    }


}
