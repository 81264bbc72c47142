/*
 * Fills a grid of app cells from three lists that are read in parallel by position: name, icon URL
 * and link. Binding a cell sets the name and a placeholder at once. A background thread then
 * downloads the icon and posts it back to the main thread, where it is applied only if the cell's
 * image view is still tagged with that URL. A tap starts a view intent for the link at that
 * position.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import pelleza.remoteforalltv.R;

/**
 * The more-apps grid: each cell shows an app's name and its icon, loaded from its URL off the
 * main thread, and a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {
    private final Context context;
    /**
     * The lists are kept as given, not copied, and index i of each describes the same app;
     * getItemCount counts names, so links and iconUrls must be at least as long.
     */
    private final List<String> links;
    private final List<String> iconUrls;
    private final List<String> names;
    /**
     * Bound to the main looper, so icon results posted from download threads run on the thread
     * that may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppListAdapter(Context context, List<String> links, List<String> iconUrls, List<String> names) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.names = names;
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
        }
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the cell itself; the parent supplies
        // only the layout params.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        holder.name.setText(names.get(position));
        // A recycled holder still shows the previous app's icon, so it is reset before the new
        // download begins.
        holder.icon.setImageResource(R.drawable.app_placeholder);
        String iconUrl = iconUrls.get(position);
        // The holder may be rebound while the icon loads; the tag tells which URL it shows now.
        holder.icon.setTag(iconUrl);
        // One thread per bind: a cell rebound after scrolling starts another download, and the tag
        // check below drops whichever result no longer matches.
        new Thread(() -> {
            Bitmap bitmap = loadIcon(iconUrl);
            if (bitmap != null) {
                mainHandler.post(() -> {
                    // If the holder was rebound while this download ran, its tag holds the other
                    // URL and this bitmap is dropped.
                    if (iconUrl.equals(holder.icon.getTag())) {
                        holder.icon.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
        // The link is read now and captured, so the listener opens the app this position had when
        // it was bound.
        String link = links.get(position);
        holder.itemView.setOnClickListener(v ->
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    /**
     * Blocks on the network and returns null when the stream fails; decodeStream also returns null
     * for data it cannot decode, and the caller ignores both the same way.
     */
    private static Bitmap loadIcon(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("AppListAdapter", "Icon not loaded: " + url, e);
            return null;
        }
    }
}
