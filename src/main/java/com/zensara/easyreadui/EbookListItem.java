/*
 * Builds one row of the ebook list: it inflates ebook_list_item and shows a book's title, author,
 * publisher, file name, language and cover, plus a command that adds or removes the book in a
 * favourites model. Callers store data through setBookInfo, setBookPath and setFavModel, then call
 * updateUI to push it into the views; the setters themselves touch no views. Favourite state is
 * not kept in the row but looked up in the model by book path each time it is needed. Covers are
 * decoded from file at a reduced sample size, with a bundled drawable when decoding yields
 * nothing.
 */
package com.zensara.easyreadui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.easyread.reader.bookManager.BookInfo;
import com.zensara.easyread.util.fileutil.FileUtil;
import com.zensara.ercet.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class EbookListItem extends LinearLayout {
	/**
	 * Kept for the file name and language rows; the other displayed fields are copied out of it by
	 * setBookInfo.
	 */
	private BookInfo mBookInfo;

	private String mBookName;
	private String mBookAuthor;
	private String mBookPublisher;
	private String mBookCoverFilePath;
	private String mBookPath;

	/**
	 * Shared favourites store; with none set, the row always reads as not favourite.
	 */
	private EbookFavModel mFavModel;

	public EbookListItem(Context context) {
		super(context, null);

		LayoutInflater.from(context).inflate(R.layout.ebook_list_item, this,
				true);

		init();
	}

	public EbookListItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.ebook_list_item, this,
				true);

		init();
	}

	/**
	 * Runs from the constructors right after inflation, when no book or model is set yet, so the
	 * info pass changes nothing and only the click listeners and the initial favourite label take
	 * effect.
	 */
	private void init() {
		initBookInfo();
		initBookCover();
		initFavIt();
	}

	private void initBookInfo() {
		updateUIBookInfo();
	}

	private void initFavIt() {
		View vCmdFavIt = findViewById(R.id.vCmdFavIt);
		if (vCmdFavIt != null) {
			vCmdFavIt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Without a model the click only refreshes the label.
					if (mFavModel != null) {

						// The tap toggles membership keyed by mBookPath, so setBookPath must be
						// called for the toggle to act on the right book.
						if (!isFav()) {
							mFavModel.add(mBookPath);
						} else {
							mFavModel.remove(mBookPath);
						}
					}

					updateUIFav();
				}
			});

			updateUIFav();
		}
	}

	private void initBookCover() {
		ImageView vBookCover = (ImageView) findViewById(R.id.vBookCover);
		if (vBookCover != null) {
			vBookCover.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(getClass().getSimpleName(), "book cover clicked!");
				}
			});
		}
	}
	
	public void setBookPath (String bookPath) {
		mBookPath = bookPath;
	}
	
	public String bookPath () {
		return mBookPath;
	}

	public void setFavModel(EbookFavModel model) {
		mFavModel = model;
	}

	/**
	 * bookInfo must not be null; a missing author, publisher or cover becomes an empty string,
	 * which later hides that row's text, while the title is copied as is.
	 */
	public void setBookInfo(BookInfo bookInfo) {
		mBookInfo = bookInfo;

		String author = "";
		if (bookInfo.author != null) {
			author = bookInfo.author.name();
		}

		String publisher = "";
		if (bookInfo.publisher != null) {
			publisher = bookInfo.publisher.name();
		}

		String coverImgFileName = "";
		if (bookInfo.cover != null) {
			coverImgFileName = bookInfo.cover.imgFilePath();
		}

		mBookName = bookInfo.title;
		mBookAuthor = author;
		mBookPublisher = publisher;
		mBookCoverFilePath = coverImgFileName;
	}

	/**
	 * Must follow the setters, since they only store values.
	 */
	public void updateUI() {
		updateUIBookInfo();
		updateUIBookCover();
		updateUIFav();
	}

	public boolean isFav() {
		boolean rtv = false;

		if (mFavModel != null) {

			// find returns -1 when the path is not in the model.
			if (mFavModel.find(mBookPath) != -1) {
				rtv = true;
			} else {
				rtv = false;
			}
		}

		return rtv;
	}

	private void updateUIFav() {
		TextView vCmdFavIt = (TextView) findViewById(R.id.vCmdFavIt);
		if (vCmdFavIt != null) {
			// The label resource is chosen by the current favourite state, so it is re-read after
			// every toggle.
			vCmdFavIt.setText(isFav() ? R.string.collect_fivestar
					: R.string.cancel_collect_fivestar);
		}
	}

	private void updateUIBookInfo() {
		if (mBookInfo != null) {
			{
				TextView vBookName = (TextView) findViewById(R.id.vBookName);
				if (vBookName != null) {
					vBookName.setText(mBookName);
				}
			}

			{
				TextView vBookAuthor = (TextView) findViewById(R.id.vBookAuthor);
				if (vBookAuthor != null) {
					// Empty or null values clear the view, so text from an earlier book does not
					// remain.
					if (mBookAuthor != null && mBookAuthor.length() > 0) {
						vBookAuthor.setText(this.getResources().getString(
								R.string.label_author)
								+ mBookAuthor);
					} else {
						vBookAuthor.setText("");
					}
				}
			}

			{
				TextView vBookPublisher = (TextView) findViewById(R.id.vBookPublisher);
				if (vBookPublisher != null) {
					if (mBookPublisher != null && mBookPublisher.length() > 0) {
						vBookPublisher
								.setText(this.getResources().getString(
										R.string.label_publisher)
										+ mBookPublisher);
					} else {
						vBookPublisher.setText("");
					}
				}
			}

			{
				TextView vBookFileName = (TextView) findViewById(R.id.vBookFileName);
				if (vBookFileName != null) {
					if (mBookInfo.path != null) {
						String fileName = FileUtil.getFileName(mBookInfo.path);
						vBookFileName.setText(this.getResources().getString(
								R.string.label_book_filename)
								+ fileName);
					} else {
						vBookFileName.setText("");
					}
				}
			}

			{
				TextView vBookLanguage = (TextView) findViewById(R.id.vBookLanguage);
				if (vBookLanguage != null) {
					if (mBookInfo.language != null
							&& mBookInfo.language.length() > 0) {
						// The language field is used as a language code, and getDisplayLanguage
						// renders it in the default locale, e.g. "fr" shows as "French" on an
						// English device.
						Locale locale = new Locale(mBookInfo.language);
						String language = locale.getDisplayLanguage();

						vBookLanguage.setText(this.getResources().getString(
								R.string.label_book_language)
								+ language);
					} else {
						vBookLanguage.setText("");
					}
				}
			}

		}
	}

	private void updateUIBookCover() {
		ImageView vBookCover = (ImageView) findViewById(R.id.vBookCover);
		if (vBookCover != null) {

			// An empty cover path makes the file open fail, decodeFile returns null and the
			// bundled cover is shown.
			Bitmap bitmap = decodeFile(new File(mBookCoverFilePath));
			if (bitmap == null) {
				vBookCover.setImageResource(R.drawable.book_cover);
			} else {
				vBookCover.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the image bounds, the second decodes with a
	 * power-of-two sample size chosen from them; returns null if the file is missing or decoding
	 * fails.
	 */
	private Bitmap decodeFile(File f) {

		Bitmap b = null;

		int IMAGE_MAX_SIZE = 120;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			// A missing file is caught below and quietly yields null.
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale2 = 1;

			// Halves while both halved sides stay at least 120; a 1000x1500 image steps to
			// 500x750, 250x375, 125x187, then stops at 62, giving inSampleSize 8.
			while (true) {
				if (width_tmp / 2 < IMAGE_MAX_SIZE
						|| height_tmp / 2 < IMAGE_MAX_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale2 *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale2;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();

		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}

		return b;
	}
}
