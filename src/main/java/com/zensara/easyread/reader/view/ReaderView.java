/*
 * Hosts a paged reader for book files or HTML. It forwards opening, navigation, bookmarks,
 * statistics and theme changes to a ReaderController, and shows the controller's page renders in a
 * horizontal or vertical pager of page views. The touch position recorded in onTouch is reused by
 * the click and long-click handlers, which choose between the host listener, word selection, link
 * following and tap page turning. Pages are tagged 0 for previous, 1 for current and 2 for next,
 * and renders are handed to page views between startAssign and commitPagers. An open request made
 * before the controller exists waits for the first layout, a rotation waits for the page view to
 * resize, and a swipe takes effect only once the pager is idle.
 */
package com.zensara.easyread.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zensara.easyread.R;
import com.zensara.easyread.book.bookItem.Catalog;
import com.zensara.easyread.core.box.BoxRect;
import com.zensara.easyread.core.frame.SelectedTextInfo;
import com.zensara.easyread.reader.controller.PageRender;
import com.zensara.easyread.reader.controller.ReaderController;
import com.zensara.easyread.reader.controller.ReadyPageListener;
import com.zensara.easyread.reader.controller.VerticalViewPagerAdapter;
import com.zensara.easyread.reader.controller.ViewPagerAdapter;
import com.zensara.easyread.reader.dict.DictForReader;
import com.zensara.easyread.reader.model.reader.BookMark;
import com.zensara.easyread.reader.model.reader.BuildIndexListener;
import com.zensara.easyread.reader.model.reader.ReadStatistics;
import com.zensara.easyread.reader.theme.BodyStyle;
import com.zensara.easyread.reader.theme.IReaderTheme;
import com.zensara.easyread.util.view.VerticalViewPager;

import java.util.List;

public class ReaderView extends Fragment implements View.OnTouchListener, View.OnClickListener,
        View.OnLongClickListener, IReaderTheme.IReaderThemeListener, IReaderViewController, ReadyPageListener,
        BuildIndexListener, PageView.PageViewResizeListener {

    static int noneActionAfterReadyPage = 0;
    static int rotateWithNoDoublePageAfterReadyPage = -1;
    static int rotateWithDoublePageAfterReadyPage = -2;
    static int increaseFontAfterReadyPage = -3;
    static int decreaseFontAfterReadyPage = -4;

    private Context m_context;
    private View m_rootView;

    private ReaderController m_readerController;
    private IReaderTheme m_readerTheme;
    private DictForReader m_dictForReader;
    private ReaderViewListener m_listener;

    /**
     * Set by onRotated(boolean) and consumed by onResize, so the rotation rebuild runs only after
     * the new size is known. The runnable field is non-null while a rebuild is posted, which stops
     * a second resize from posting another.
     */
    private boolean m_onRotated = false;
    private volatile OnRotatedRunnable m_onRotatedRunnable;

    /**
     * Cached so the mode can be applied to a controller that is created later in initController or
     * when a book is opened.
     */
    private boolean m_doublePageMode = false;
    private ViewPagerWrapper m_viewPagerWrapper;
    /**
     * Last touch coordinates from onTouch; onClick and onLongClick read them because those
     * callbacks carry no position.
     */
    private float m_touchX;
    private float m_touchY;

    /**
     * Page tag whose renders became ready during a swipe and were not assigned yet; -1 means none.
     * A value of 0 or more makes onPageScrollStateChanged reload all pages once the pager is idle.
     */
    private int m_needAssignPageTag = -1;
    /**
     * Pager position picked by a swipe that has not been acted on; -1 means no swipe is pending,
     * which lets onPageReady assign renders at once.
     */
    private int m_pageSelected = -1;
    /**
     * Pager item index that shows the current (tag 1) page, used to tell a real page turn from a
     * swipe that springs back.
     */
    private int m_currentPagePosition = 0;
    private boolean m_showMulti = true;

    /**
     * Pending open request: 0 none, 1 open the file path in m_delayOpenSrc, 2 open the HTML in
     * m_delayOpenSrc.
     */
    private int m_delayOpened = 0;
    private String m_delayOpenSrc;
    private boolean m_useVerticalPager = true;
    /**
     * When true a single tap selects a word instead of following links or turning pages.
     */
    private boolean m_selectWordBySingleTag = false;

    private boolean m_turnPageBySingleTap = true;
    private boolean m_followLink = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The reader is closed before the controller is released, and the field is nulled so later
        // calls fall into the null guards and do nothing.
        closeBook();
        if(null != m_readerController) {
            m_readerController.release();
        }
        m_readerController = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controller is created before the root view exists; open calls made before this point
        // were stored by openBook or openHtml and are replayed by delayOpen.
        init();
        m_rootView = inflater.inflate(R.layout.reader_view, container, false);
        // Long-clickable is needed for onLongClick to fire. onTouch returns false, so the event
        // still reaches the click and long-click handlers.
        m_rootView.setLongClickable(true);
        m_rootView.setOnTouchListener(this);
        m_rootView.setOnClickListener(this);
        m_rootView.setOnLongClickListener(this);

        // Opening waits for the first layout because setRenderSize fails while the root view has
        // zero width or height. The listener removes itself so the deferred open runs once.
        m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                m_rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                delayOpen();
            }
        });

        return m_rootView;
    }

    private void init() {
        m_context = getActivity();

        initController();
    }

    // ReaderController related operation.
    private void initController() {
        // Applies settings that may have been given before the view existed: double-page mode,
        // theme, dictionary and multi-page display.
        Activity activity = (Activity)m_context;
        m_readerController = new ReaderController(activity);
        m_readerController.setReadyPageListener(this);
        m_readerController.setDoublePageMode(m_doublePageMode);
        if(null != m_readerTheme) {
            m_readerController.setReaderTheme(m_readerTheme);
        }
        if(null != m_dictForReader) {
            m_readerController.setDictForReader(m_dictForReader);
        }
        m_readerController.setShowMultiPage(m_showMulti);
    }

    /**
     * Replays an open request that arrived while the controller was null, then clears it so a
     * later call cannot reopen the same source.
     */
    private void delayOpen() {
        if(m_delayOpened > 0) {
            if(m_delayOpened == 1) {
                openBook(m_delayOpenSrc);
            } else if(m_delayOpened == 2) {
                openHtml(m_delayOpenSrc);
            }
            m_delayOpened = 0;
            m_delayOpenSrc = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int id() {
        return m_readerController.id();
    }

    @Override
    public boolean isOpened() {
        return null != m_readerController ? m_readerController.isOpened() : false;
    }

    // View events.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only records the position and returns false so the click and long-click listeners still
        // run with these coordinates.
        m_touchX = event.getX();
        m_touchY = event.getY();
        return false;
    }

    @Override
    public void cancelSelectText() {
        // Drops any selection on the page being shown and re-renders that page without it.
        PageView pageView = m_viewPagerWrapper.currentPageView();
        if(null != pageView) {
            pageView.cancelSelectTextAndRender();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(null == m_viewPagerWrapper) {
            return false;
        }
        cancelSelectText();
        if(null != m_listener && m_listener.filterLongClick(m_touchX, m_touchY)) {
            m_listener.onLongClick(m_touchX, m_touchY);
            return true;
        }
        if(onTapForSelect((int)m_touchX, (int)m_touchY)) {
            // find word at touch pos.
            return true;
        } else if(null != m_listener) {
            return m_listener.onLongClick(m_touchX, m_touchY);
        }

        return false;
    }

    /**
     * Returns true only when the tap selects a valid word that is not an explanation, and in that
     * case tells the listener. If a previous selection was cancelled and nothing new was found,
     * the page is re-rendered so the old highlight disappears.
     */
    private boolean onTapForSelect(int clientX, int clientY) {
        boolean bFind = false;
        if(isOpened()) {
            boolean bCancel = cancelCurrentSelectText();

            PageView pageView = m_viewPagerWrapper.currentPageView();
            if(null != pageView) {
                if(pageView.onTapForSelect(clientX, clientY) ) {
                    final SelectedTextInfo selectInfo = pageView.selectedTextInfo();
                    if(selectInfo.isWordValid() && !selectInfo.isExplanation()) {
                        if(null != m_listener) {
                            m_listener.onTextSelected();
                        }
                        bFind = true;
                    }
                }
                if(!bFind && bCancel) {
                    pageView.render(false, false);
                }
            }
        }
        return bFind;
    }

    private boolean cancelCurrentSelectText() {
        PageView pageView = null != m_viewPagerWrapper ? m_viewPagerWrapper.currentPageView() : null;
        return null != pageView ? pageView.cancelSelectText() : false;
    }

    @Override
    public void onClick(View v) {
        // The y passed to the listener is shifted by the page view's scroll offset. For example, a
        // touch at y 300 with scrollY 100 reaches the listener as y 200. onSingleTap instead
        // receives the raw y and the offset separately.
        float pageViewScrollY = 0;
        if(null != m_viewPagerWrapper) {
            PageView pageView = m_viewPagerWrapper.currentPageView();
            if(null != pageView) {
                pageViewScrollY = pageView.scrollY();
            }
        }
        // The listener gets the first chance through filterClick. If nothing here consumes the
        // tap, it is still passed to onClick at the end.
        if(null != m_listener && m_listener.filterClick(m_touchX, m_touchY -pageViewScrollY)) {
            m_listener.onClick(m_touchX, m_touchY - pageViewScrollY);
            return;
        }
        boolean bConsume = false;

        if(null != m_viewPagerWrapper) {
            if(m_selectWordBySingleTag) {
                if(onTapForSelect((int)m_touchX, (int)m_touchY)) {
                    bConsume = true;
                }
            } else {
                if (onSingleTap((int)m_touchX, (int)m_touchY, (int)pageViewScrollY)) {
                    bConsume = true;
                }
            }
        }
        if(!bConsume && null != m_listener) {
            m_listener.onClick(m_touchX, m_touchY - pageViewScrollY);
        }
    }

    /**
     * A tap on a link is tried first. It is consumed if the link is followed internally or if the
     * listener handles it. Otherwise the lower half of the view turns pages. With a 1080x1920 root
     * and scrollY 0, a tap at (800, 1500) has 1500 >= 960 and 800 > 540, so it goes to the next
     * page. A tap at (200, 1500) goes back, and a tap at y 500 is not consumed.
     */
    private boolean onSingleTap(int clientX, int clientY, int scrollY) {
        if(isOpened()) {
            PageView pageView = m_viewPagerWrapper.currentPageView();
            if(null != pageView) {
                if(pageView.onTapForSelect(clientX, clientY) ) {
                    // The hit test left a selection on the page; it is cleared here because this
                    // tap is only probing for a link.
                    cancelSelectText();

                    final SelectedTextInfo selectInfo = pageView.selectedTextInfo();
                    if(selectInfo.isLinkValid()) {
                        if((m_followLink && toPageByLink(selectInfo.linkHref())) ||
                                (null != m_listener && m_listener.onLinkClicked(selectInfo.linkHref()))) {
                            return true;
                        }
                    }
                }
            }

            if(m_turnPageBySingleTap) {
                int width = m_rootView.getWidth();
                int height = m_rootView.getHeight();

                if (clientY - scrollY >= height / 2) {
                    if(clientX > width/2) {
                        toNextPage();
                    } else {
                        toPrevPage();
                    }
                    // The tap counts as consumed even when the pager had no page in that
                    // direction.
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setTheme(IReaderTheme readerTheme) {
        m_readerTheme = readerTheme;
        m_readerTheme.setListener(this);
        if(null != m_readerController) {
            m_readerController.setReaderTheme(m_readerTheme);
        }
    }

    @Override
    public void setDictForReader(DictForReader dictForReader) {
        m_dictForReader = dictForReader;
        if(null != m_readerController) {
            m_readerController.setDictForReader(m_dictForReader);
        }
    }

    @Override
    public void setReaderViewListener(ReaderViewListener listener) {
        m_listener = listener;
    }

    @Override
    public void setDoublePageMode(boolean bDoublePageMode) {
        // The value is kept for a controller created later. Pages are rebuilt only when the
        // controller's setter returns true and a pager exists: the render size is recomputed, the
        // page views are emptied and the controller splits the pages again.
        m_doublePageMode = bDoublePageMode;
        if (null != m_readerController && m_readerController.setDoublePageMode(m_doublePageMode) && null != m_viewPagerWrapper) {
            setRenderSize();
            clearPage();
            m_readerController.onRebuildPages();
        }
    }

    @Override
    public boolean doublePageMode() {
        return null != m_readerController ? m_readerController.doublePageMode() : m_doublePageMode;
    }

    @Override
    public void setShowMultiPage(boolean showMulti) {
        m_showMulti = showMulti;
        // Same flow as setDoublePageMode. setRenderSize reads this flag, so it has to reach the
        // controller before the size is recomputed.
        if (null != m_readerController && m_readerController.setShowMultiPage(m_showMulti) && null != m_viewPagerWrapper) {
            setRenderSize();
            clearPage();
            m_readerController.onRebuildPages();
        }
    }

    @Override
    public boolean showMultiPage() {
        return null != m_readerController ? m_readerController.showMultiPage() : m_showMulti;
    }

    @Override
    public void setUseVerticalPager(boolean useVerticalPager) {
        // When a book is open, the pager is replaced by one of the other orientation with three
        // page views, and the current renders are loaded into it.
        if(m_useVerticalPager != useVerticalPager) {
            m_useVerticalPager = useVerticalPager;
            if(isOpened()) {
                removeViewPager();
                initView();
                m_viewPagerWrapper.setPageViewCount(3);
                loadPage(false);
            }
        }
    }

    // Book related operation.
    @Override
    public boolean openBook(String bookFilePath) {
        // Before the controller exists the request is only stored and true is returned, so true
        // here does not mean the book is open. It opens after the first layout through delayOpen.
        if (null == m_readerController) {
            m_delayOpened = 1;
            m_delayOpenSrc = bookFilePath;
            return true;
        }

        // The pager must exist before closeBook and setPageViewCount run. The open fails with
        // false when the root view has no size yet. Success means the controller returned an id
        // above 0; pages arrive later through onBuildEnd or onAllPageReady.
        initView();

        closeBook();

        if(!setRenderSize()) {
            return false;
        }
        m_readerController.setBuildIndexListener(this);

        m_readerController.setDoublePageMode(m_doublePageMode);

        m_viewPagerWrapper.setPageViewCount(3);

        int id = m_readerController.openReader(bookFilePath);

        return id > 0;
    }

    /**
     * The pager is created once and is replaced only after removeViewPager. It is attached filling
     * the root only when the root is a RelativeLayout.
     */
    private void initView() {
        if(null == m_viewPagerWrapper) {
            m_viewPagerWrapper = new ViewPagerWrapper(this, m_context, m_useVerticalPager);
            if(m_rootView instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout)m_rootView;
                relativeLayout.addView(m_viewPagerWrapper.view(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            setViewPagerBackground();
        }
    }

    private void removeViewPager() {
        if(null != m_viewPagerWrapper) {
            if(m_rootView instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout)m_rootView;
                relativeLayout.removeView(m_viewPagerWrapper.view());
            }
            // Nulling the wrapper lets initView build a new pager with the current orientation.
            m_viewPagerWrapper = null;
        }
    }

    private void setViewPagerBackground() {
        // A theme bitmap is tiled in both directions. Without one, the colour string is parsed,
        // and Color.parseColor throws IllegalArgumentException for an unparseable string.
        BodyStyle bodyStyle = m_readerTheme.bodyStyle();
        if(null != bodyStyle.background) {
            BitmapDrawable normalDrawable = new BitmapDrawable(bodyStyle.background);
            normalDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            m_viewPagerWrapper.view().setBackgroundDrawable(normalDrawable);
        } else {
            m_viewPagerWrapper.view().setBackgroundColor(Color.parseColor(bodyStyle.backgroundColor));
        }
    }

    /**
     * Returns false when the root view is not laid out yet. Each page gets half the width when
     * multi-page and double-page modes are both on, so a 1600x1200 root gives 800x1200 per page.
     */
    private boolean setRenderSize() {
        int w = m_rootView.getWidth();
        int h = m_rootView.getHeight();
        if(w <= 0 || h <= 0) {
            return false;
        }

        m_readerController.setRenderSize(
            m_readerController.showMultiPage() && m_readerController.doublePageMode() ? w / 2 : w,
            h);
        return true;
    }

 // PageView render and workflow related operation.
 private void loadPage(boolean bThemeChanged) {
     if (null != m_listener) {
         m_listener.onPageChanged();
     }
     if (m_viewPagerWrapper.pageViewCount() == 1) {
         assignOneRender();
     } else {
         assignRender();
     }

     for (int i = 0; i < m_viewPagerWrapper.pageViewCount(); ++i) {
         m_viewPagerWrapper.getPageView(i).render(bThemeChanged, false);
     }
 }

    private void assignOneRender() {
        // With a single page view there are no neighbours, so the view takes the controller's
        // current renders and pager position 0.
        m_currentPagePosition = 0;
        m_viewPagerWrapper.startAssign();

        PageView pageView = m_viewPagerWrapper.getPageView(0);
        pageView.clearRender();
        List<PageRender> renders = m_readerController.currentRenders();
        if(renders.size() > 0) {
            for(int i = 0; i < renders.size(); ++i) {
                pageView.addRender(renders.get(i));
            }
        }

        m_viewPagerWrapper.commitPagers();

        m_viewPagerWrapper.setCurrentItem(m_currentPagePosition, false);
        m_pageSelected = -1;
    }

    /**
     * Page view i gets the renders of tag i. A tag with no renders leaves its view empty and does
     * not advance pageIndex, so the current page's pager position counts only non-empty tags. On
     * the first page tag 0 is empty, tag 1 lands at position 0 and the pager shows item 0;
     * elsewhere the current page is at position 1.
     */
    private void assignRender() {
        m_currentPagePosition = 0;
        m_viewPagerWrapper.startAssign();

        int pageViewIndex = 0;
        int pageIndex = 0;
        while(pageViewIndex < m_viewPagerWrapper.pageViewCount()) {
            PageView pageView = m_viewPagerWrapper.getPageView(pageViewIndex);
            pageView.clearRender();
            int pageTag = pageTagByViewIndex(pageViewIndex);
            List<PageRender> renders = m_readerController.rendersByTag(pageTag);
            if(renders.size() > 0) {
                if(pageTag == 1) {
                    m_currentPagePosition = pageIndex;
                }
                for(int i = 0; i < renders.size(); ++i) {
                    pageView.addRender(renders.get(i));
                }
                ++pageIndex;
            }
            ++pageViewIndex;
        }

        m_viewPagerWrapper.commitPagers();

        m_viewPagerWrapper.setCurrentItem(m_currentPagePosition, false);
        m_pageSelected = -1;
    }

    /**
     * View indexes 0, 1 and 2 map to the same tag numbers; any other index gives -1.
     */
    private int pageTagByViewIndex(int viewIndex) {
        if(viewIndex == 0) {
            return 0;
        } else if(viewIndex == 1) {
            return 1;
        } else if(viewIndex == 2) {
            return 2;
        }
        return -1;
    }

    @Override
    public boolean openHtml(String html) {
        // Same flow as openBook but with HTML content, stored with pending code 2 when the
        // controller does not exist yet.
        if(m_readerController == null) {
           m_delayOpened = 2;
            m_delayOpenSrc = html;
            return true;
        }

        initView();

        closeBook();

        if(!setRenderSize()) {
            return false;
        }
        m_readerController.setBuildIndexListener(this);

        m_readerController.setDoublePageMode(m_doublePageMode);

        m_viewPagerWrapper.setPageViewCount(3);

        int id = m_readerController.openHtml(html);

        return id > 0;
    }

    @Override
    public void closeBook() {
        if(null != m_readerController) {
            m_readerController.closeReader();
            if(null != m_viewPagerWrapper) {
                m_viewPagerWrapper.clear();
            }
        }
    }

    @Override
    public Catalog catalog() {
        return null != m_readerController ? m_readerController.catalog() : null;
    }

    @Override
    public int pageCount() {
        return null != m_readerController ? m_readerController.pageCount() : -1;
    }

    @Override
    public int pageIndex() {
        return null != m_readerController ? m_readerController.pageIndex() : -1;
    }

    @Override
    public boolean toPage(int pageIndex) {
        cancelCurrentSelectText();
        if(null != m_readerController && m_readerController.toPage(pageIndex-1)) {
            loadPage(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean toPage(int dataPageIndex, int subPageIndex) {
        cancelCurrentSelectText();
        if(null != m_readerController && m_readerController.toPage(dataPageIndex, subPageIndex) ) {
            loadPage(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean toPageByLink(String href) {
        cancelCurrentSelectText();
        if(null != m_readerController && m_readerController.toPageByLink(href)) {
            loadPage(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean toPageByBookMark(long bookMarkId) {
        cancelCurrentSelectText();
        if(null != m_readerController && m_readerController.toPageByBookMark(bookMarkId)) {
            loadPage(false);
            return true;
        }
        return false;
    }

    /**
     * Position 2 only has to differ from 0; onPageScrollTo treats any non-zero position as a move
     * forward.
     */
    private boolean toNextPage() {
        if(m_viewPagerWrapper.hasNextPage()) {
            onPageScrollTo(2);
            return true;
        }
        return false;
    }

    /**
     * Position 0 means back and any other position means forward. After a swipe with the current
     * page at position 1, landing on 0 goes back and landing on 2 goes forward. With the current
     * page at 0 on the first page, landing on 1 goes forward.
     */
    private void onPageScrollTo(int position) {
        cancelCurrentSelectText();
        if(position == 0) {
            showPrevPage();
        } else {
            showNextPage();
        }
    }

    private void showNextPage() {
       // Moves only when the controller reports a next page and accepts the move; otherwise
       // nothing changes.
       if(m_readerController.hasNextPage() && m_readerController.toNextPage()) {
            loadNextPage();
        }
    }

    /**
     * Unlike loadPage, only the idle page view receives new renders, and only the new next page
     * (tag 2) is rendered; the loop runs once. The page just left is scrolled to its top so it
     * starts there when shown again.
     */
    private void loadNextPage() {
        if(null != m_listener) {
            m_listener.onPageChanged();
        }
        if(m_viewPagerWrapper.pageViewCount() == 1) {
            assignOneRender();
        } else {
            assignNextRender();
        }

        for(int pageTag = 2; pageTag <= 2; ++pageTag) {
            PageView pageView = m_viewPagerWrapper.getPageViewByPageTag(pageTag);
            if(null != pageView) {
                pageView.render(false, true);
            }
        }

        PageView prevPageView = m_viewPagerWrapper.getPageViewByPageTag(0);
        if(null != prevPageView) {
            prevPageView.scrollToTop();
        }
    }

    private void assignNextRender() {
        // After moving forward the current page sits at position 1, behind the page just left.
        // Only the idle view is refilled, with tag 2. If no view is idle an error is logged and
        // the pager is committed unchanged.
        m_currentPagePosition = 1;
        m_viewPagerWrapper.startAssign();

        int pageIndex = m_viewPagerWrapper.idlePageViewIndex();
        if (pageIndex >= 0) {
            PageView pageView = m_viewPagerWrapper.getPageView(pageIndex);
            pageView.clearRender();
            List<PageRender> renders = m_readerController.rendersByTag(2);
            if (renders.size() > 0) {
                for (int i = 0; i < renders.size(); ++i) {
                    pageView.addRender(renders.get(i));
                }
            }
        } else {
            Log.e("test", "error in assignNextRender");
        }

        m_viewPagerWrapper.commitPagers();

        m_viewPagerWrapper.setCurrentItem(m_currentPagePosition, false);
        m_pageSelected = -1;
    }

    private void showPrevPage() {
        // The false argument is passed to the controller unchanged; as with showNextPage, nothing
        // happens unless the controller both has and accepts the previous page.
        if(m_readerController.hasPrevPage() && m_readerController.toPrevPage(false)) {
            loadPrevPage();
        }
    }

    /**
     * Renders the current page view and the new previous page (the loop runs once, for tag 0),
     * then scrolls the next page view to its top.
     */
    private void loadPrevPage() {
        if(null != m_listener) {
            m_listener.onPageChanged();
        }
        if(m_viewPagerWrapper.pageViewCount() == 1) {
            assignOneRender();
        } else {
            assignPrevRender();
        }

        PageView currentPageView = m_viewPagerWrapper.currentPageView();
        if(null != currentPageView) {
            currentPageView.render(false, true);
        }

        for(int pageTag = 0; pageTag >= 0; --pageTag) {
            PageView pageView = m_viewPagerWrapper.getPageViewByPageTag(pageTag);
            if(null != pageView) {
                pageView.render(false, true);
            }
        }

        PageView nextPageView = m_viewPagerWrapper.getPageViewByPageTag(2);
        if(null != nextPageView) {
            nextPageView.scrollToTop();
        }
    }

    private void assignPrevRender() {
        // Only the idle view is refilled, with tag 0. The current position is set after the commit
        // because it depends on how many items the pager now holds.
        m_viewPagerWrapper.startAssign();

        int pageIndex = m_viewPagerWrapper.idlePageViewIndex();
        if (pageIndex >= 0) {
            PageView pageView = m_viewPagerWrapper.getPageView(pageIndex);
            pageView.clearRender();
            List<PageRender> renders = m_readerController.rendersByTag(0);
            if (renders.size() > 0) {
                for (int i = 0; i < renders.size(); ++i) {
                    pageView.addRender(renders.get(i));
                }
            }
        } else {
            Log.e("test", "error in assignPrevRender");
        }

        m_viewPagerWrapper.commitPagers();

        // Two items means there is no earlier page, so the current page is item 0. For example,
        // moving back to the first page leaves only the current and next pages, so the position is
        // 0; with three items it is 1.
        m_currentPagePosition = m_viewPagerWrapper.getCount() == 2 ? 0 : 1;
        m_viewPagerWrapper.setCurrentItem(m_currentPagePosition, false);
        m_pageSelected = -1;
    }

    private boolean toPrevPage() {
        if(m_viewPagerWrapper.hasPrevPage()) {
            onPageScrollTo(0);
            return true;
        }
        return false;
    }

    // Text selection operation.
    @Override
    public SelectedTextInfo selectedTextInfo() {
        // Returns null when the pager has no current page view.
        PageView pageView = m_viewPagerWrapper.currentPageView();
        return null != pageView ? pageView.selectedTextInfo() : null;
    }

    @Override
    public void onMarkSelectedText() {
        SelectedTextInfo selectInfo = selectedTextInfo();
        if(selectInfo != null) {
            PageView pageView = m_viewPagerWrapper.currentPageView();
            if(null != pageView) {
                pageView.onMarkSelectedWord(selectInfo.word());
                for(int i = 0; i < m_viewPagerWrapper.pageViewCount(); ++i) {
                    if(pageView != m_viewPagerWrapper.getPageView(i)) {
                        m_viewPagerWrapper.getPageView(i).onMarkSelectedWord(selectInfo.word());
                    }
                }
            }
        }
    }

    @Override
    public void setSelectWordBySingleTap(boolean bSelectWordBySingleTap) {
        m_selectWordBySingleTag = bSelectWordBySingleTap;
    }

    @Override
    public boolean getSelectWordBySingleTap() {
        return m_selectWordBySingleTag;
    }

    @Override
    public void setTurnPageBySingleTap(boolean bTurnPageBySingleTap) {
        m_turnPageBySingleTap = bTurnPageBySingleTap;
    }

    @Override
    public boolean getTurnPageBySingleTap() {
        return m_turnPageBySingleTap;
    }

    @Override
    public void setFollowLink(boolean followLink) {
        this.m_followLink = followLink;
    }

    @Override
    public boolean getFollowLink() {
        return m_followLink;
    }

    // theme.
    @Override
    public void onThemeChanged(boolean needResplitPage) {
        if(isOpened()) {
            setViewPagerBackground();
            if(needResplitPage) {
                m_readerController.onThemeChanged();
            } else {
                loadPage(true);
            }
        }
    }

    @Override
    public void onFontFamilyChanged() {
        if(null != m_readerController) {
            m_readerController.onFontFamilyChanged();
        }
    }

    @Override
    public void onExplanationStyleChanged() {
        if(isOpened()) {
            loadPage(true);
        }
    }

    @Override
    public void onFontSizeChanged() {
        // A font size change goes to the controller to split the pages again; nothing is
        // re-rendered here directly.
        if(isOpened()) {
            m_readerController.onFontSizeChanged();
        }
    }

    // Bookmarks.
    @Override
    public boolean currentPageMarked(int subPageIndex) {
        return null != m_readerController ? m_readerController.currentPageMarked(subPageIndex) : false;
    }

    @Override
    public boolean createBookMark(int subPageIndex) {
        return null != m_readerController ? m_readerController.createBookMark(subPageIndex) : false;
    }

    @Override
    public void removeCurrentBookMark(int subPageIndex) {
        if(null != m_readerController) {
            m_readerController.removeCurrentBookMark(subPageIndex);
        }
    }

    @Override
    public void removeBookMark(long bookMarkId) {
        if (null != m_readerController) {
            m_readerController.removeBookMark(bookMarkId);
        }
    }

    @Override
    public List<BookMark> bookMarks() {
        return null != m_readerController ? m_readerController.bookMarks() : null;
    }

    // ReadStatistics.
    @Override
    public ReadStatistics readStatistics() {
        return null != m_readerController ? m_readerController.readStatistics() : null;
    }

    // Callbacks.
    @Override
    public void onReadyWords(String[] words) {
        // Hands the page's words to the listener before that page is rendered.
        if(null != m_listener) {
            m_listener.beforePageRender(words);
        }
    }

    @Override
    public void onReadyBegin() {
        // nothing.
    }

    @Override
    public void onAllPageReady() {
        loadPage(false);
    }

    @Override
    public void onPageReady(int pageTag, int pageViewIndex) {
        if(null != m_viewPagerWrapper) {
            if(pageViewIndex >= 0) {
                PageView pageView = m_viewPagerWrapper.getPageView(pageViewIndex);
                if(null != pageView) {
                    pageView.onDataChanged();
                }
            } else {
                if(m_pageSelected < 0) {
                    assignRenderByPageTag(pageTag);
                } else {
                    m_needAssignPageTag = pageTag;
                }
            }
        }
    }

    /**
     * Uses the view that already shows the tag, or else the idle view. After the commit the
     * current position is corrected: a new previous page pushes the current page to 1 when the
     * pager holds more than one item; a new next page puts it at 1 with three items and at 0
     * otherwise.
     */
    private void assignRenderByPageTag(int pageTag) {
        m_viewPagerWrapper.startAssign();
        PageView pageView = m_viewPagerWrapper.getPageViewByPageTag(pageTag);
        if(null == pageView) {
            pageView = m_viewPagerWrapper.getPageView(m_viewPagerWrapper.idlePageViewIndex());
        }
        if(null != pageView) {
            pageView.clearRender();
            List<PageRender> renders = m_readerController.rendersByTag(pageTag);
            if (renders.size() > 0) {
                for (int i = 0; i < renders.size(); ++i) {
                    pageView.addRender(renders.get(i));
                }
            }
            m_viewPagerWrapper.commitPagers();

            if(pageTag == 0) {
                if(m_viewPagerWrapper.getCount() > 1) {
                    m_currentPagePosition = 1;
                    m_viewPagerWrapper.setCurrentItem(m_currentPagePosition, false);
                }
            } else if(pageTag == 2) {
                m_currentPagePosition = m_viewPagerWrapper.getCount() == 3 ? 1 : 0;
                m_viewPagerWrapper.setCurrentItem(m_currentPagePosition, false);
            }
        }
    }

    @Override
    public void onReadyEnd() {
        // nothing.
    }

    @Override
    public void onBuildBegin(int pageCount) {
        if(null != m_listener) {
            m_listener.onIndexBuildBegin(pageCount);
        }
        Log.v("test", "on build begin");
    }

    @Override
    public void onBuildProgress(int current) {
        if(null != m_listener) {
            m_listener.onIndexBuildProgress(current);
        }
    }

    @Override
    public void onBuildEnd() {
        loadPage(false);
        if(null != m_listener) {
            m_listener.onIndexBuildEnd();
        }
        Log.v("test", "on build end");
    }

    @Override
    public void onBuildCanceled() {
        if(null != m_listener) {
            m_listener.onIndexBuildCanceled();
        }
    }

    //-- ViewPager related operation.
    public void onPageScrollStateChanged(int state) {
        // A swipe is acted on only once the pager is idle. Landing back on the same position
        // cancels it. Otherwise the page turn runs. In both cases any page that arrived mid-swipe
        // triggers a full reload.
        if(m_pageSelected >= 0 && state == ViewPager.SCROLL_STATE_IDLE) {
            if(m_currentPagePosition == m_pageSelected) {
                m_pageSelected = -1;
            } else {
                onPageScrollTo(m_pageSelected);
                m_pageSelected = -1;
            }
            // Renders that arrived during the swipe were not assigned to any view, so a full
            // reload picks them up now that the pager is idle.
            if(m_needAssignPageTag >= 0) {
                loadPage(false);
                m_needAssignPageTag = -1;
            }
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing.
    }

    /**
     * Only records the position; the page turn happens in onPageScrollStateChanged once scrolling
     * stops.
     */
    public void onPageSelected(int position) {
        m_pageSelected = position;
    }

    // Rotated.
    public void onRotated(boolean doublePageMode) {
        m_doublePageMode = doublePageMode;

        m_onRotated = true;
    }

    /**
     * Runs the rotation rebuild after being posted from onResize.
     */
    private class OnRotatedRunnable implements Runnable {

        @Override
        public void run() {
            onRotated();
        }
    }

    /**
     * Applies the mode, recomputes the render size, empties the page views and lets the controller
     * rebuild its pages. Clearing the runnable field allows a later rotation to post a new
     * rebuild.
     */
    private void onRotated() {
        if(isOpened()) {
            m_readerController.setDoublePageMode(m_doublePageMode);
            setRenderSize();
            clearPage();

            m_readerController.onRotated();
        }
        m_onRotatedRunnable = null;
    }

    /**
     * The page view count is set to 0 and then 3 so the three views are recreated, and every
     * render is removed. The position and pending swipe are reset, so stale pages are not shown
     * while the controller rebuilds.
     */
    private void clearPage() {
        m_currentPagePosition = 0;

        m_viewPagerWrapper.setPageViewCount(0);
        m_viewPagerWrapper.setPageViewCount(3);

        m_viewPagerWrapper.startAssign();
        int pageIndex = 0;
        while(pageIndex < m_viewPagerWrapper.pageViewCount()) {
            PageView pageView = m_viewPagerWrapper.getPageView(pageIndex);
            pageView.clearRender();
            ++pageIndex;
        }
        m_viewPagerWrapper.commitPagers();

        m_pageSelected = -1;
    }

     /**
      * Wraps either a horizontal or a vertical pager with its adapter and listener, chosen once at
      * construction. Each method forwards to whichever pair exists; the fields of the other
      * orientation stay null.
      */
     class ViewPagerWrapper {
        private boolean m_isVertical;
        private ViewPager m_viewPager;
        private ViewPagerAdapter m_viewPageAdapter;
        private ViewPagerListener m_viewPagerListener;
        private VerticalViewPager m_verticalViewPager;
        private VerticalViewPagerAdapter m_verticalViewPageAdapter;
        private VerticalViewPagerListener m_verticalViewPagerListener;

        public ViewPagerWrapper(ReaderView readerView, Context context, boolean isVertical) {
            m_isVertical = isVertical;
            if(m_isVertical) {
                m_verticalViewPager = new VerticalViewPager(m_context);
                m_verticalViewPageAdapter = new VerticalViewPagerAdapter(context);
                m_verticalViewPageAdapter.setResizeListener(readerView);
                m_verticalViewPagerListener = new VerticalViewPagerListener(readerView);
                m_verticalViewPagerListener.setViewPager(m_verticalViewPager);
            } else {
                m_viewPager = new ViewPager(m_context);
                m_viewPageAdapter = new ViewPagerAdapter(context);
                m_viewPageAdapter.setResizeListener(readerView);
                m_viewPagerListener = new ViewPagerListener(readerView);
                m_viewPagerListener.setViewPager(m_viewPager);
            }
        }

         public View view() {
            return m_isVertical ? m_verticalViewPager : m_viewPager;
         }

         public PageView getPageView(int pageViewIndex) {
            return m_isVertical ? m_verticalViewPageAdapter.getPageView(pageViewIndex) : m_viewPageAdapter.getPageView(pageViewIndex);
         }

         public PageView currentPageView() {
            return m_isVertical ? m_verticalViewPageAdapter.currentPageView() : m_viewPageAdapter.currentPageView();
         }

         public PageView getPageViewByPageTag(int pageTag) {
             return m_isVertical ? m_verticalViewPageAdapter.getPageViewByPageTag(pageTag) : m_viewPageAdapter.getPageViewByPageTag(pageTag);
         }

         public int idlePageViewIndex() {
             return m_isVertical ? m_verticalViewPageAdapter.idlePageViewIndex() : m_viewPageAdapter.idlePageViewIndex();
         }

         public int getCount() {
             return m_isVertical ? m_verticalViewPageAdapter.getCount() : m_viewPageAdapter.getCount();
         }

         public int pageViewCount() {
             return m_isVertical ? m_verticalViewPageAdapter.pageViewCount() : m_viewPageAdapter.pageViewCount();
         }

         public boolean hasNextPage() {
             return m_isVertical ? m_verticalViewPageAdapter.hasNextPage() : m_viewPageAdapter.hasNextPage();
         }

         public boolean hasPrevPage() {
             return m_isVertical ? m_verticalViewPageAdapter.hasPrevPage() : m_viewPageAdapter.hasPrevPage();
         }

         public void setPageViewCount(int pageCount) {
             if(m_isVertical) {
                 m_verticalViewPageAdapter.setPageViewCount(pageCount);
             } else {
                 m_viewPageAdapter.setPageViewCount(pageCount);
             }
         }

         public void setCurrentItem(int position, boolean smoothScroll) {
             if(m_isVertical) {
                 m_verticalViewPager.setCurrentItem(position, smoothScroll);
             } else {
                 m_viewPager.setCurrentItem(position, smoothScroll);
             }
         }

         /**
          * startAssign and commitPagers bracket every change to page view renders, so the adapter
          * updates the pager once per batch of changes.
          */
         public void startAssign() {
             if(m_isVertical) {
                 m_verticalViewPageAdapter.startAssign(m_verticalViewPager);
             } else {
                 m_viewPageAdapter.startAssign(m_viewPager);
             }
         }

         public void commitPagers() {
             if(m_isVertical) {
                 m_verticalViewPageAdapter.commitPagers(m_verticalViewPager);
             } else {
                 m_viewPageAdapter.commitPagers(m_viewPager);
             }
         }

         /**
          * The adapter is detached before the page views are dropped.
          */
         public void clear() {
             if(m_isVertical) {
                 m_verticalViewPager.setAdapter(null);
             } else {
                 m_viewPager.setAdapter(null);
             }
             setPageViewCount(0);
         }
     }

     /**
      * Forwards horizontal pager events to the ReaderView handlers, which manage swipe state.
      */
     class ViewPagerListener implements ViewPager.OnPageChangeListener {

         private ReaderView m_readerView;

         public ViewPagerListener(ReaderView readerView) {
             m_readerView = readerView;
         }

         public void setViewPager(ViewPager viewPager) {
             viewPager.setOnPageChangeListener(this);
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
             m_readerView.onPageScrolled(position, positionOffset, positionOffsetPixels);
         }

         @Override
         public void onPageSelected(int position) {
             m_readerView.onPageSelected(position);
         }

         @Override
         public void onPageScrollStateChanged(int state) {
             m_readerView.onPageScrollStateChanged(state);
         }
     }

    /**
     * Forwards vertical pager events and also asks whether a page view can scroll by dy, which the
     * ReaderView answers through PageView.canVerticallyScroll.
     */
    class VerticalViewPagerListener implements VerticalViewPager.OnPageChangeListener, VerticalViewPager.OnCanScrollListerner {

        private ReaderView m_readerView;

        public VerticalViewPagerListener(ReaderView readerView) {
            m_readerView = readerView;
        }

        public void setViewPager(VerticalViewPager viewPager) {
            viewPager.setOnPageChangeListener(this);
            viewPager.setOnCanScrollListerner(this);
        }

        @Override
        public boolean canScrollVertically(View view, int dy) {
            return m_readerView.canScrollVertically(view, dy);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            m_readerView.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            m_readerView.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            m_readerView.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onResize(int width, int height, int oldWidth, int oldHeight) {
        if(oldWidth > 0 && oldHeight > 0 && m_onRotated) {
            if(m_onRotatedRunnable == null) {
                m_onRotated = false;
                m_onRotatedRunnable = new OnRotatedRunnable();
                m_rootView.postDelayed(m_onRotatedRunnable, 0);
            }
        }
    }

    /**
     * Only PageView instances can scroll vertically; any other view answers false.
     */
    public boolean canScrollVertically(View view, int dy) {
        return view instanceof PageView ? ((PageView)view).canVerticallyScroll(dy) : false;
    }

    @Override
    public BoxRect titleRect(int subPageIndex) {
        return null != m_readerController ? m_readerController.titleRect(subPageIndex) : null;
    }

    @Override
    public BoxRect pageNumberRect(int subPageIndex) {
        return null != m_readerController ? m_readerController.pageNumberRect(subPageIndex) : null;
    }
}
