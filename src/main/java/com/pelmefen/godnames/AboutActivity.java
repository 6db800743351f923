/*
 * Shows an about screen with a title from string resources, a back button that acts like the
 * system back key, and a WebView filled with the bundled index.html asset.
 */
package com.pelmefen.godnames;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends AppCompatActivity {
    ImageButton imbtn_back;
    String summary = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        imbtn_back = (ImageButton)findViewById(R.id.back_btn);
        TextView title = (TextView)findViewById(R.id.title_text);
        title.setText(getResources().getString(R.string.about_us));
        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView webView = (WebView)findViewById(R.id.webView1);
        try
        {
            InputStream input = getAssets().open("index.html");
            // The buffer is sized by available() and filled by a single read. The bytes become a
            // String in the default charset, and loadData then receives it as UTF-8 HTML.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            // byte buffer into a string
            String text = new String(buffer);
            webView.loadData(text, "text/html", "UTF-8");

        }
        catch (IOException e)
        {
            // On an I/O error the trace is printed and the WebView stays empty.
            e.printStackTrace();
        }

    }

}
