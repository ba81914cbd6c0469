/*
 * Shows a grid of wallpaper thumbnails fetched from a web service, with a banner ad and a shared
 * interstitial. onCreate checks connectivity, sets up the interstitial once per process, loads the
 * banner and starts RestOperation. RestOperation's onPostExecute parses the JSON list on the UI
 * thread, builds rows of three thumbnail cells, and starts one DownloadImageTask per cell through
 * getImage. Each thumbnail's tag carries its thumbnail path, full image path and id joined by
 * commas; tapping one opens ShowActivity with the full path. onResume paces interstitials with
 * Global.countint, which ShowActivity also advances.
 */
package com.dortedex.canarybird;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
     ImageView img1;
    /**
     * Last bitmap delivered by any DownloadImageTask; every task overwrites it, so it only holds
     * whichever finished last.
     */
    Bitmap bit;
    private AdView mAdView;
    /**
     * Counts every resume of this screen in Global.countint, including the first one after
     * onCreate; ShowActivity increments the same counter. The interstitial shows only when it has
     * already loaded and the count is a multiple of three: counts 1 and 2 skip, 3 shows.
     * Global.mInterstitialAd exists here because onCreate always runs before the first onResume.
     */
    @Override
    public void onResume(){
        super.onResume();
        Global.countint++;
        // The offline screen is started, but this method keeps going, so the ad check below still
        // runs.
        if (!isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            Intent i=new Intent(getBaseContext(),NoIntenet.class);
            startActivity(i);

        }
        if (Global.mInterstitialAd.isLoaded()) {
            if(Global.countint%3==0) {
                Global.mInterstitialAd.show();
            }
        }
    }
    /**
     * Treats any active network as online; it does not test whether the wallpaper server is
     * reachable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }


    @Override
    protected  void onCreate(Bundle savedInstanceState){
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_main);
          if (!isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            Intent i=new Intent(getBaseContext(),NoIntenet.class);
            startActivity(i);
        }
        // init_main_ind makes the SDK setup and the first interstitial load happen once per
        // process. Later creations of this activity reuse the same Global.mInterstitialAd, which
        // was built with the first activity as its context.
        if(Global.init_main_ind==0) {
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
            Global.mInterstitialAd = new InterstitialAd(this);
            Global.mInterstitialAd.setAdUnitId("YOUR_MAIN_INTERSTITIAL_AD_UNIT_ID");
            Global.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            Global.init_main_ind=1;
          }

            mAdView = findViewById(R.id.adView2);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        // The listener is set again on every creation, replacing the earlier one. When an ad
        // closes, it starts loading the next ad and takes one off countint, offsetting the resume
        // that returning from the ad produces, so the ad itself does not advance the every-third
        // count.
        Global.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    Global.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    Global.countint--;
                }
            });



         // The fetch runs in the background; thumbnails appear only after its onPostExecute has
         // built the grid.
         new RestOperation().execute("https://wallpapers.example/wallpaper/api/get_all_wallpapers_for_app.php?token=YOUR_API_TOKEN&app_id=30");



    }

    /**
     * Builds the thumbnail URL from the first comma-separated field of the view's tag: tag
     * "a.jpg,b.jpg,7" downloads the base URL plus "a.jpg". The tag must already be set, as
     * RestOperation does before calling this.
     */
    public void getImage(ImageView i,ProgressBar b){
         String k="";
         k=i.getTag().toString();
         String[] j=k.split(",");
         k=j[0];
        new DownloadImageTask(i,b)
                .execute("https://www.wallpapers.example/wallpaper/"+k);
    }

    /**
     * Downloads and decodes one thumbnail off the UI thread, then shows it in the given view and
     * hides that view's spinner.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ProgressBar pb2;
        public DownloadImageTask(ImageView bmImage,ProgressBar pb2) {
            this.bmImage = bmImage;
            this.pb2=pb2;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            // Stays null if the URL, the network or decoding fails, and the view is then left
            // empty.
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
            bit=result;
            if (bit != null) {
                // Scales every thumbnail to a fixed 300 by 187 pixels whatever the source size
                // (0.625 × 300 = 187.5, truncated by the cast), a 16:10 ratio.
                Bitmap res=Bitmap.createScaledBitmap(bit, 300, (int)(0.625*300), false);
                bmImage.setImageBitmap(res);
            }
            // Runs on success and failure alike, so the spinner never stays up once the task
            // returns.
            pb2.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches the wallpaper list as one string in the background, then builds the thumbnail grid
     * from it on the UI thread.
     */
    private class RestOperation extends AsyncTask<String, Void, Void> {

        final HttpClient httpClient = new DefaultHttpClient();
        String data = "";
        /**
         * Looked up when the task is constructed in onCreate, after setContentView, so the
         * container already exists.
         */
        LinearLayout display = findViewById(R.id.ll1);
        /**
         * content holds the raw response and error holds the failure message; doInBackground sets
         * at most one of them.
         */
        String content;
        String link;
        String error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // URLEncoder leaves the word "data" unchanged, so the body sent is the fixed string
            // "&data-".
            try {
                // URL encode the data that is send in the post
                data += "&" + URLEncoder.encode("data", "UTF-8") + "-";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... urls) {
            BufferedReader reader = null;

            // Send data
            try {
                // Defined URL  where to send data
                URL url = new URL(urls[0]);

                // Send POST data request

                URLConnection conn = url.openConnection();
                // On an HTTP(S) URL, enabling output turns the request into a POST that carries
                // the body written below.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are joined without separators, which the JSON parser below does not need.
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                this.content = sb.toString();



            } catch (MalformedURLException ex) {
                this.error = ex.getMessage();
                ex.printStackTrace();
            } catch (IOException ex) {
                this.error = ex.getMessage();
                ex.printStackTrace();
            } finally {
                try {

                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // error is set only for the two caught exception types; when it is null, content holds
            // the response.
            if (null != this.error) {
                Toast.makeText(getApplicationContext(), "error" + error, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Expects an object whose "data" array holds items with thumb_image_path,
                    // image_path and id. A missing key throws and ends the loop, but rows already
                    // added stay on screen.
                    JSONObject response = new JSONObject(this.content);
                    JSONArray l = response.getJSONArray("data");
                    LinearLayout row = null;
                    for (int i = 0; i < l.length(); i++) {
                        JSONObject k = l.getJSONObject(i);
                        // The field order matters: getImage reads index 0 and the click handler
                        // reads index 1.
                        String tag=k.getString("thumb_image_path")+","+k.getString("image_path")+","+k.getString("id");
                        // three thumbnails per row
                        if (i % 3 == 0) {
                            // Every third item starts a new row, so items 0 to 2 fill the first
                            // row and item 3 opens the second. Because item 0 always takes this
                            // branch, row is non-null before any cell is added.
                            row = new LinearLayout(getApplicationContext());
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // A 40-pixel top margin separates the rows.
                            rowParams.setMargins(0, 40, 0, 0);
                            row.setLayoutParams(rowParams);
                            display.addView(row);
                        }
                        ImageView imm = new ImageView(getApplicationContext());
                        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        imm.setLayoutParams(l1);
                        imm.setTag(tag);

                        // Each cell stacks the thumbnail and a spinner centred over it inside a
                        // RelativeLayout.
                        RelativeLayout rl = new RelativeLayout(getApplicationContext());

                        ProgressBar pb=new ProgressBar(getApplicationContext(),null,android.R.attr.progressBarStyleSmall);
                        pb.setIndeterminate(true);
                        pb.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams pbp=new RelativeLayout.LayoutParams(100,100);
                        pbp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        rl.addView(imm);
                        rl.addView(pb,pbp);
                        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,0.3333f);
                        // A weight of 0.3333 gives each of the three cells about a third of the
                        // row's spare width.
                        rl.setLayoutParams(wlp);

                        row.addView(rl);
                        // Starts the thumbnail download now; its onPostExecute fills this view and
                        // hides this spinner.
                        getImage(imm,pb);
                        imm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the tapped view's own tag, so each listener opens the full
                                // image of its own thumbnail; index 1 is image_path.
                                String n=v.getTag().toString();
                                String[] j=n.split(",");
                                String k=j[1];
                                Intent i = new Intent(getBaseContext(),ShowActivity.class);
                                i.putExtra("path",k);
                                startActivity(i);

                            }
                        });

                    }

                } catch (JSONException e) {
                    // A parse failure is only printed; the user sees no message.
                    e.printStackTrace();
                }

            }
        }


    }

}
