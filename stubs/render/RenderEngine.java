package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtatro.docxreader.docx.system.DocumentListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the office engine's view (a renderer, not rebuilt here): the document's text in
 * pages of LINES_PER_PAGE lines, one under the other in a scrolling view. It reports the page in
 * view, finds text page by page, and draws a page's text as a bitmap for printing. A tap on a
 * page is a tap on the view that holds the engine.
 */
public class RenderEngine extends ScrollView implements PageSource {

    public static final int LINES_PER_PAGE = 40;
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;

    private final DocumentListener listener;
    private final List<String> pageTexts = new ArrayList<>();
    private final LinearLayout pages;
    private final List<Integer> matchPages = new ArrayList<>();
    private int currentPage;
    private int matchIndex;
    private boolean movingToPage;

    public RenderEngine(DocumentListener listener, String text) {
        super(listener.getHostActivity());
        this.listener = listener;
        setBackgroundColor((Integer) listener.getBackgroundColor());
        List<String> lines = Arrays.asList(text.split("\n"));
        for (int first = 0; first < lines.size(); first += LINES_PER_PAGE) {
            pageTexts.add(String.join("\n", lines.subList(first, Math.min(first + LINES_PER_PAGE, lines.size()))));
        }
        pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        for (String pageText : pageTexts) {
            TextView page = new TextView(getContext());
            page.setText(pageText);
            page.setTextColor(Color.BLACK);
            page.setBackgroundColor(Color.WHITE);
            page.setPadding(32, 32, 32, 32);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((View) getParent()).performClick();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(16, 16, 16, 16);
            pages.addView(page, params);
        }
        addView(pages);
        currentPage = Math.min(listener.getInitialPage(), pageTexts.size() - 1);
    }

    public void reportPage() {
        listener.onPageChanged(currentPage + 1, pageTexts.size());
    }

    public void showPage(int index) {
        currentPage = Math.max(0, Math.min(index, pageTexts.size() - 1));
        reportPage();
        final View page = pages.getChildAt(currentPage);
        post(new Runnable() {
            @Override
            public void run() {
                movingToPage = true;
                scrollTo(0, page.getTop());
                movingToPage = false;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int page = 0;
        while (page + 1 < pages.getChildCount() && pages.getChildAt(page + 1).getTop() <= t) {
            page++;
        }
        if (!movingToPage && page != currentPage) {
            currentPage = page;
            reportPage();
        }
    }

    public PageSource getPageSource() {
        return this;
    }

    @Override
    public Bitmap getPageBitmap(int index) {
        if (index < 0 || index >= pageTexts.size()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14);
        float y = 40;
        for (String line : pageTexts.get(index).split("\n")) {
            canvas.drawText(line, 40, y, paint);
            y += 19;
        }
        return bitmap;
    }

    /**
     * Finds the query from the start, ignoring case, and shows the page of its first match.
     */
    public boolean find(String query) {
        matchPages.clear();
        String needle = query.toLowerCase(Locale.ROOT);
        for (int i = 0; i < pageTexts.size(); i++) {
            String pageText = pageTexts.get(i).toLowerCase(Locale.ROOT);
            for (int at = pageText.indexOf(needle); at >= 0; at = pageText.indexOf(needle, at + 1)) {
                matchPages.add(i);
            }
        }
        matchIndex = 0;
        return !matchPages.isEmpty() && moveToMatch(0);
    }

    public boolean findForward() {
        return moveToMatch(matchIndex + 1);
    }

    public boolean findBackward() {
        return moveToMatch(matchIndex - 1);
    }

    private boolean moveToMatch(int index) {
        if (index < 0 || index >= matchPages.size()) {
            return false;
        }
        matchIndex = index;
        showPage(matchPages.get(index));
        return true;
    }
}
