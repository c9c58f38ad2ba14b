/*
 * Gets one or more PDFs on an io thread through the Configurator's load. Local paths are used as
 * they are, and http(s) URLs are downloaded once into the cache. It then opens each file with
 * PdfRenderer on the main thread and flattens all their pages into one list of {renderer, page}
 * pairs. A RecyclerView shows one ImageView per pair and renders the page at the list's width when
 * it is bound. Scrolling decides the current page from the child under the centre, and taps seen
 * by a gesture detector go to the click listener. show, the adapter and the scroll handler share
 * the renderers and pages, which are closed on detach.
 */
package net.torromex.smartclass.teacher.homework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.homework.listener.OnLoadCompleteListener;
import net.torromex.smartclass.teacher.homework.listener.OnPageChangeListener;
import net.torromex.smartclass.teacher.homework.listener.OnPageScrollListener;
import net.torromex.smartclass.teacher.net.SSLSocketClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Shows one or more PDF files (URLs or local paths) as one vertical run of pages drawn with
 * PdfRenderer. Reports the page in the middle of the view as the current page, every scroll
 * (page, fraction of the whole run scrolled, minus the pixels scrolled) and taps.
 */
public class PDFView extends RelativeLayout {

    /**
     * Called on a single tap over the pages. Scrolls and long presses do not count as taps.
     */
    public interface ClickListener {
        void click();
    }

    private static final String TAG = "PDFView";

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    /**
     * One open renderer per file, in load order. The first number of each pages entry indexes this
     * list.
     */
    private final List<PdfRenderer> renderers = new ArrayList<>();
    /** Each page as {renderer index, page index}. */
    private final List<int[]> pages = new ArrayList<>();
    /**
     * The settings of the last shown document. It stays null until show runs, which keeps
     * onPageScrolled silent before then.
     */
    private Configurator configurator;
    private ClickListener clickListener;
    /**
     * show resets this to -1, so the first scroll reports the page under the centre even when that
     * page is 0.
     */
    private int currentPage;
    /**
     * The running fetch, cancelled on detach so show cannot run on a detached view.
     */
    private Subscription loadSubscription;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Lets pages scroll up into the top padding set by setAddHeight instead of being cut off
        // at its edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(new PageAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                onPageScrolled();
            }
        });
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.click();
                }
                return false;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                tapDetector.onTouchEvent(e);
                // The detector only watches. Returning false never intercepts, so the list still
                // scrolls and its children still get touches.
                return false;
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts a builder for the given paths. Nothing is loaded until its load() is called.
     */
    public Configurator create(List<String> paths) {
        return new Configurator(paths);
    }

    /** Space above the first page, e.g. for a title bar drawn over the view. */
    public void setAddHeight(int addHeight) {
        // Sets the top padding and sets the other three sides to 0.
        recyclerView.setPadding(0, addHeight, 0, 0);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void jumpTo(int page) {
        // page indexes the combined list of all files, so page 0 of the second file comes after
        // every page of the first.
        layoutManager.scrollToPositionWithOffset(page, 0);
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The page last reported as current. */
    public int getLastPage() {
        return currentPage;
    }

    /**
     * Collects the options and listeners for one load, and each setter returns this for chaining.
     * load hands the whole Configurator to show, which keeps it for rendering and for scroll
     * reports.
     */
    public class Configurator {
        private final List<String> paths;
        /**
         * Combined page index shown first; 0 by default.
         */
        private int defaultPage;
        private boolean annotationRendering;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageScrollListener onPageScrollListener;

        private Configurator(List<String> paths) {
            this.paths = paths;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * PdfRenderer has no annotation switch: with annotations asked for, pages are drawn in its
         * print mode, otherwise in its display mode.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener onPageScrollListener) {
            this.onPageScrollListener = onPageScrollListener;
            return this;
        }

        /** Fetches the files off the main thread, then shows them from defaultPage. */
        public void load() {
            final Configurator config = this;
            // Kept so onDetachedFromWindow can cancel a fetch that is still running.
            loadSubscription = Observable.fromCallable(new Callable<List<File>>() {
                @Override
                public List<File> call() throws IOException {
                    List<File> files = new ArrayList<>();
                    // Files are fetched one after another in order. Any IOException fails the
                    // whole list and ends in the error action, so nothing new is shown.
                    for (String path : paths) {
                        files.add(fetch(path));
                    }
                    return files;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            show(config, files);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the view keeps what it showed before, and no load
                            // callback fires.
                            Log.e(TAG, "document not loaded", throwable);
                        }
                    });
        }
    }

    private File fetch(String path) throws IOException {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return new File(path);
        }
        // The cache name is "pdf_" plus the hex of the URL's hash code plus ".pdf". An existing
        // file is reused with no new download.
        File file = new File(getContext().getCacheDir(), "pdf_" + Integer.toHexString(path.hashCode()) + ".pdf");
        if (file.exists()) {
            return file;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.myX509TrustManager)
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
        // Downloads into a .part file and renames it only after the whole body is written, so an
        // interrupted download never leaves a file under the cached name for the exists check to
        // accept.
        File part = new File(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(path).build()).execute()) {
            if (!response.isSuccessful()) {
                // A non-success response ends the load with an IOException instead of caching the
                // error body.
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot store " + file);
        }
        return file;
    }

    /**
     * Closes and clears the previous document first, so indices from an older load never mix with
     * the new ones.
     */
    private void show(Configurator config, List<File> files) {
        closeRenderers();
        try {
            for (File file : files) {
                // Each file adds its pages in order. Files of 3 and 2 pages give {0,0}, {0,1},
                // {0,2}, {1,0}, {1,1}.
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    pages.add(new int[]{renderers.size(), i});
                }
                // Added after its pages, so renderers.size() in the loop above is this renderer's
                // index.
                renderers.add(renderer);
            }
        } catch (IOException e) {
            Log.e(TAG, "document not readable", e);
            // One unreadable file drops every file. The list then shows no pages and loadComplete
            // reports 0.
            closeRenderers();
        }
        configurator = config;
        currentPage = -1;
        recyclerView.getAdapter().notifyDataSetChanged();
        jumpTo(config.defaultPage);
        if (config.onLoadCompleteListener != null) {
            config.onLoadCompleteListener.loadComplete(pages.size());
        }
    }

    private void onPageScrolled() {
        if (configurator == null || pages.isEmpty()) {
            return;
        }
        // The child under the centre point decides the page. When there is none, for example when
        // the centre falls in the gap between pages, the previous page is kept.
        View middle = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f, recyclerView.getHeight() / 2f);
        int page = middle == null ? currentPage : recyclerView.getChildAdapterPosition(middle);
        // NO_POSITION, given for a child that is being removed, is ignored.
        if (page != currentPage && page != RecyclerView.NO_POSITION) {
            currentPage = page;
            if (configurator.onPageChangeListener != null) {
                configurator.onPageChangeListener.onPageChanged(page, pages.size());
            }
        }
        if (configurator.onPageScrollListener != null) {
            int offset = recyclerView.computeVerticalScrollOffset();
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            // The fraction is offset / (range − extent). An offset of 500 px with range 3000 and
            // extent 1000 gives 0.25, and the last argument is −500. A list with nothing to scroll
            // reports 0. The page can still be −1 here if no page has been found yet.
            configurator.onPageScrollListener.onPageScrolled(currentPage, range > 0 ? offset / (float) range : 0f, -offset);
        }
    }

    private void closeRenderers() {
        for (PdfRenderer renderer : renderers) {
            renderer.close();
        }
        renderers.clear();
        pages.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        closeRenderers();
        super.onDetachedFromWindow();
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Full width. With adjustViewBounds, the view's height follows the bitmap's aspect
            // ratio.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            // Two pixels of bottom padding leave a thin gap between pages.
            imageView.setPadding(0, 0, 0, 2);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] page = pages.get(position);
            PdfRenderer.Page pdfPage = renderers.get(page[0]).openPage(page[1]);
            // Uses the screen width when binding before the list has been laid out.
            int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // The height keeps the page's aspect ratio, with integer division. A 595×842 page at
            // width 1080 gives 1080 × 842 / 595 = 1528 px. Math.max keeps the height at least 1.
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * pdfPage.getHeight() / pdfPage.getWidth()),
                    Bitmap.Config.ARGB_8888);
            // Filled white first, so the page has a white background behind what render draws.
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, configurator.annotationRendering
                    ? PdfRenderer.Page.RENDER_MODE_FOR_PRINT : PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // A PdfRenderer allows only one open page at a time, so the page is closed right after
            // rendering, before another bind opens the next one.
            pdfPage.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
