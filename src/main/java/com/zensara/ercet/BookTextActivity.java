/*
 * Shows a book's text in a web view as generated HTML with a styled title, an author line and the
 * body. The book id comes from the "bkid" extra. The text comes from the "text" extra when present
 * and otherwise from the book model; in both cases the book record supplies the name, author and
 * knowledge-base id. The web view is released in onDestroy.
 */
package com.zensara.ercet;

import android.os.Bundle;
import android.view.View;

import com.zensara.database.books.Book;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.NonLeakingWebView;

public class BookTextActivity extends ErActivity {
	
	private NonLeakingWebView mwebView;
	/**
	 * Set from the book record; used together with the model's character count to decide whether
	 * the body is centered.
	 */
	private int kbaseId;
	private String bookName;
	private String bookAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (restartMeIfInvalid() == false) {
        	mRootView = getLayoutInflater().inflate(R.layout.booktext, null);
    		setContentView(mRootView);
    		initTheme();
    		
            initHeaderBar();
            init();
        }
    }

    @Override
    public void onDestroy() {
    	if(mwebView != null)
    	{
    		mwebView.destroyMe();
    		mwebView = null;
    	}
        super.onDestroy();
    }

    private void init() {
    	int bgColor = getResources().getColor(R.color.bg_color);
    	mwebView = (NonLeakingWebView)findViewById(R.id.booktext_container);
    	if (mwebView != null) {
			mwebView.setBackgroundColor(bgColor);
			mwebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}

    	// Nothing is rendered unless the intent carries a "bkid" extra.
    	Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("bkid")) {
			String bookId = extras.getString("bkid");
			String bookText;
			// Supplied text is used as is, and the book lookup then only fills name, author and
			// kbase id, which stay null and 0 if the book is not found.
			if(extras.containsKey("text")) {
				bookText = extras.getString("text");
				Book myBook = BookModel.instance().getBook(bookId, true);
				if(myBook != null) {
					bookName = myBook.name;
					bookAuthor = myBook.author;
					kbaseId = myBook.kbiid;
				}
			} else {
				bookText = getBookText(bookId);
			}
			
			int maxCharCount = BookModel.instance().charCount();
			// Empty text renders nothing, leaving the web view blank.
			if(bookText.length() > 0) {
				// The %s in the #booktext rule is filled with the alignment. The background hex
				// drops the first two digits of the ARGB color, the alpha byte, e.g. 0xFFF5F5F5
				// becomes f5f5f5.
				String csstemp = "<style type=\"text/css\">div,body {" +
						" padding:2px; margin:0;background-color:#" + Integer.toHexString(bgColor).substring(2)  + ";}" +
						"#bookname {font-family:HelveticaNeue;font-size:1.25em; color:rgb(0,0,0); text-align:center;padding:2px;}" +
						"#bookauthor {font-family:HelveticaNeue;font-size:1.0em; color:rgb(100,100,100); text-align:center;padding:10px 0px 20px 0px;}" +
						"#booktext {font-family:Platino;font-size:1.15em; color:rgb(20,20,20); text-align:%s;" +
						"line-height:20px;}" +
						".border_bottom { border-bottom:solid 1px #cccccc;}" +
						"krecord { padding:0px 0px 6px 0px; display:inline-block;}" + 
						"</style>";
				String stralgin = "center";
				// Text is centered only when the character count is 16 or less and isPoem returns
				// true for the kbase; e.g. a count of 20 forces left alignment.
				if(maxCharCount > 16 || !KbaseModel.instance().isPoem(kbaseId)) {
					stralgin = "left";
				}
				String css = String.format(csstemp, stralgin);
				String html = String.format("<html><head>%s</head><body><center><div><div id=\"bookname\">%s</div>", css, bookName);
				html += String.format("<div id=\"bookauthor\">%s %s</div>", getResources().getString(R.string.author), bookAuthor);
				html += String.format("<div id=\"wrapper\" margin:0 auto;\"><div id=\"booktext\">%s</div></div></div></center></body></html>", bookText);
				// The HTML string is loaded as a document under the about:blank base URL with
				// UTF-8 encoding.
				mwebView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
			}
		}
    }
    
    /**
     * Fills name, author and kbase id as side effects before fetching the text, and returns an
     * empty string for an unknown book, which init treats as nothing to render.
     */
    private String getBookText(String bookId) {
		String bookText = "";
		
		Book myBook = BookModel.instance().getBook(bookId, true);
		if (myBook != null) {
			bookName = myBook.name;
			bookAuthor = myBook.author;
			kbaseId = myBook.kbiid;
			bookText = BookModel.instance().bookText(bookId);
		}

		return bookText;
	}
}
