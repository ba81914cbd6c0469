/*
 * Shows one full-size wallpaper and lets the user share it, set it through another app, or save it
 * as a JPEG under Downloads/canarybird. onCreate reads the "path" extra, starts DownloadImageTask
 * and wires the three buttons, which all act on the bit field; bit stays null until the download
 * succeeds. Each button acts only when Global.per is 1; otherwise it asks for storage permissions
 * again, and onRequestPermissionsResult is what sets that flag. A second interstitial is paced by
 * the same Global.countint that MainActivity uses.
 */
package com.dortedex.canarybird;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

public class ShowActivity extends AppCompatActivity {
    /**
     * bit is set by DownloadImageTask when it finishes and is read by all three buttons.
     */
    Bitmap bit,bitmap;
    private AdView mAdView;

    /**
     * Shares Global.countint with MainActivity, so resumes of either screen move toward the next
     * showing. The ad shows at multiples of three once mInterstitialAd2 has loaded, and onCreate
     * always creates that ad before this first runs.
     */
    @Override
    public void onResume(){
        super.onResume();
        Global.countint++;
        if (Global.mInterstitialAd2.isLoaded()) {
            if(Global.countint%3==0) {
                Global.mInterstitialAd2.show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        // Global.per stays 0 until a grant arrives, so the request repeats each time this screen
        // opens until then. Request code 1 is the one onRequestPermissionsResult handles.
        if (Global.per == 0) {
                int permsRequestCode = 1;
                String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                ActivityCompat.requestPermissions(this, perms, permsRequestCode);

        }
        // Created once per process, like the main interstitial. Its listener below is replaced on
        // each creation and offsets the resume caused by closing the ad.
        if(Global.init_show_ind==0) {
            Global.mInterstitialAd2 = new InterstitialAd(this);
            Global.mInterstitialAd2.setAdUnitId("YOUR_SHOW_INTERSTITIAL_AD_UNIT_ID");
            Global.mInterstitialAd2.loadAd(new AdRequest.Builder().build());
            Global.init_show_ind=1;
            }
        // Prepare the Interstitial Ad Behavior
        Global.mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                Global.mInterstitialAd2.loadAd(new AdRequest.Builder().build());
                Global.countint--;
            }
        });

        mAdView = findViewById(R.id.adView4);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        Intent i = getIntent();
        // The relative full-image path that MainActivity's thumbnail click puts here, appended to
        // the same base URL that thumbnails use.
        String k = i.getStringExtra("path");
        final ImageView imgo = findViewById(R.id.imageView2);
        ProgressBar pb1 = findViewById(R.id.progressBar);
        pb1.setVisibility(View.VISIBLE);
        new DownloadImageTask(imgo,pb1)
                .execute("https://www.wallpapers.example/wallpaper/"+k);
        Button sh = findViewById(R.id.share);
        Button w = findViewById(R.id.wall);
        Button d = findViewById(R.id.download);
        sh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing, setting and saving all need the storage grant. Without it a tap only
                // asks for the permissions again, and the user must tap once more after granting.
                if (Global.per == 1) {
                    share_bitMap_to_Apps();
                } else {
                    int permsRequestCode = 1;
                    String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    ActivityCompat.requestPermissions(ShowActivity.this, perms, permsRequestCode);

                }

            }
        });
        w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Global.per == 1) {
                    Uri uri=null;
                    try {
                    // bit is null until the download finishes, or if it fails. In that case only
                    // the toast shows and no chooser is opened.
                    if(bit!=null) {
                        uri = getImageUri(getApplicationContext(), bit);
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"not init",Toast.LENGTH_LONG).show();
                        return;
                    }
                        // ACTION_ATTACH_DATA with an image type lets the chosen app use the
                        // picture, as the "Set as:" chooser suggests. The read-grant flag lets
                        // that app open the gallery Uri.
                        Intent im = new Intent(Intent.ACTION_ATTACH_DATA);
                        im.setDataAndType(uri, "image/*");
                        im.putExtra("jpg", "image/*");
                        im.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(im, "Set as:"));
                    }catch(Exception e){
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    int permsRequestCode = 1;
                    String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    ActivityCompat.requestPermissions(ShowActivity.this, perms, permsRequestCode);

                }

            }
        });
        d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Global.per == 1) {
                    // The file name joins a random number from 0 to 9999 and the seconds since the
                    // epoch with no separator: n = 42 and 1000 seconds give "Image-421000.jpg".
                    String timeStamp = Long.valueOf(System.currentTimeMillis()/1000).toString();
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).toString();
                    File myDir = new File(path+"/canarybird");
                    // The result is ignored; if the folder cannot be made, opening the file below
                    // throws and the catch reports it.
                    myDir.mkdirs();
                    Random generator = new Random();
                    int n = 10000;
                    n = generator.nextInt(n);
                    String fname = "Image-"+ n +timeStamp+".jpg";
                    File file = new File(myDir, fname);
                    // A name clash replaces the older file.
                    if (file.exists()) file.delete();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Throws if bit is still null. The catch below removes the file and shows
                        // the message as a toast.
                        bit.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                        Toast.makeText(getApplicationContext(),"done, your image in downloads/canarybird folder now",Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // Removes the empty or partly written file, so a failed save leaves
                        // nothing behind.
                        file.delete();
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                } else {
                    int permsRequestCode = 1;
                    String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    ActivityCompat.requestPermissions(ShowActivity.this, perms, permsRequestCode);

                }

            }
        });

        imgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Handles request code 1 from every request site. Only grantResults[0], the first permission
     * in the request, decides the flag, and a denial leaves per at 0 so later taps ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Global.per = 1;

                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();

                }
                return;
            }

        }
    }

    /**
     * Adds bit to the gallery and offers it to any app that accepts image sends. When bit is null,
     * getImageUri throws on compress and the outer catch shows the message. The inner catch
     * handles only the case where no app can receive the intent, adding " 7" to its message.
     */
    public void share_bitMap_to_Apps() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri i = getImageUri(getApplicationContext(), bit);
            shareIntent.putExtra(Intent.EXTRA_STREAM, i);
            try {
                startActivity(Intent.createChooser(shareIntent, "My Profile ..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage()+" 7", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();



        }
    }
    /**
     * Compresses the bitmap into a memory buffer, then inserts it into MediaStore as a new image
     * titled "IMG_" plus the current milliseconds, so each call adds another copy to the gallery.
     * Returns the Uri parsed from the string that insertImage gives back; inImage must be
     * non-null.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "IMG_" + System.currentTimeMillis(), null);
        return Uri.parse(path);
    }
    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is not yet granted, after starting a request with
     * code 1, and false when it already is. The grant result arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            int permsRequestCode = 1;
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(this, perms, permsRequestCode);
            return true;
        } else {
            return false;
        }
    }

/**
 * Loads the full-size image into bit off the UI thread, without the fixed scaling that the
 * thumbnail task applies.
 */
private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    ProgressBar pb1;
    public DownloadImageTask(ImageView bmImage, ProgressBar pb1) {

        this.bmImage = bmImage;
        this.pb1 = pb1;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];

        // Stays null if the URL, the network or decoding fails.
        Bitmap mIcon11 = null;
        try {
            InputStream in = new java.net.URL(urldisplay).openStream();
            mIcon11 = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return mIcon11;
    }

    protected void onPostExecute(Bitmap result) {
        // bit is assigned even when null, which leaves the view empty and sends the buttons down
        // their null-bitmap paths. The spinner is hidden either way.
        bit=result;
        bmImage.setImageBitmap(bit);
        pb1.setVisibility(View.GONE);

    }
}

}
