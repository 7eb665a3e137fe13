/*
 * Keeps an image library in which the images table holds only an id and a hash, while the image
 * data itself is loaded through ImagesStorer and written through ThreadingImagesStorer, keyed by
 * that hash and the app package name. Unlike the static adapters, this instance works on the mDb
 * handle of its SQLiteBaccoDBAdapter superclass. Writes go through createContentValues, which can
 * start a background thread to store the image. Reads look up the row by id and then load the
 * image by hash.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import it.syriza.android.baccodroid.dbclass.ImageLibraryItem;
import it.syriza.android.baccodroid.sync.ThreadingImagesStorer;
import it.syriza.android.library.ImagesStorer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SQLiteImageLibraryItemsDBAdapter extends SQLiteBaccoDBAdapter {

	/**
	 * Package name taken from the Context, passed to every ImagesStorer and ThreadingImagesStorer
	 * this class creates.
	 */
	private String mPackageName;


	/**
	 * Columns every lookup here asks for: the row id and the hash that locates the stored image.
	 */
	private static final String[] IMAGES_PROJECTION_ALL = new String[] { 
			"id",
			"hashmd5"};

	public SQLiteImageLibraryItemsDBAdapter(Context context) {
		super(context, false);
		mPackageName = context.getPackageName();
	}

	// Insert a new row to image library
	public long insertImageLibraryItem(ImageLibraryItem libraryItem) {
		// Insert always copies the image, so a background store is started before the row is
		// written, and nothing waits for it to finish.
		ContentValues initialValues = createContentValues(libraryItem, true, true);
		return mDb.insert("images", null, initialValues);
	}

	// update a row to image library item
	public long updateImageLibraryItem(ImageLibraryItem libraryItem, boolean pCopyImage) {
		// With pCopyImage false only the hashmd5 column changes, and no image is stored.
		ContentValues args = createContentValues(libraryItem, false, pCopyImage);
			
		return mDb.update("images",
				args, "id=" + libraryItem.getId(), null);
	}

	// Delete row from image library
	public long deleteImageLibraryItem(int _id) {
		return mDb.delete("images",
				"id=" + _id, null);
	}

	// return the image by Id
	public ImageLibraryItem fetchSingleImageLibraryItem(int _id) {
		// Returns null when mDb is missing, the id has no row, or the row's hash is NULL;
		// otherwise the item carries the id, the hash and whatever ImagesStorer loads for it.
		if (mDb == null) {
			return null;
		}
		
		Cursor mCursor = mDb.query(true, "images", IMAGES_PROJECTION_ALL,
									   "id=" + _id, null,
									   null, null, null, null);
		if (mCursor == null) {
			return null;
		}
		
		ImageLibraryItem imageItem = null;

		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (!mCursor.isAfterLast() && mCursor.isNull(mCursor.getColumnIndexOrThrow("hashmd5")) == false) {
				String hashMD5 = mCursor.getString(mCursor.getColumnIndexOrThrow("hashmd5"));
				imageItem = new ImageLibraryItem();
				imageItem.setId(_id);
				imageItem.setHashMD5(hashMD5);
				imageItem.setImage(new ImagesStorer(mPackageName).loadImage(hashMD5));
			}
		}
		
		if (mCursor.isClosed() == false) {
			mCursor.close();
		}
		
		return imageItem;
	}

	// return the true if the _id item exists in table images
	public boolean existImageLibraryItemById(int _id) {
		// True for any row with this id, even when its hash is NULL and no image could be loaded.
		Cursor mCursor = mDb.query(true, "images", IMAGES_PROJECTION_ALL,
				"id=" + _id, null,
				null, null, null, null);
		if(mCursor == null) return false;

		boolean exists = false;
		if (mCursor.getCount() > 0) {
			exists = true;
		}
		
		if (mCursor.isClosed() == false) {
			mCursor.close();
		}
		
		return exists;
	}

	// fetch image from Id
	public Bitmap fetchSingleImageFromLibrary(int _id) {
		// Same lookup as fetchSingleImageLibraryItem, but it returns only the loaded Bitmap; null
		// when there is no row or no hash.
		Bitmap imageReturn = null;

		Cursor mCursor = mDb.query(true, "images", IMAGES_PROJECTION_ALL,
									  "id=" + _id, null,
									  null, null, null, null);
		
		if (mCursor == null) {
			return null;
		}

		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (!mCursor.isAfterLast() && mCursor.isNull(mCursor.getColumnIndexOrThrow("hashmd5")) == false) {
				String hashMD5 = mCursor.getString(mCursor.getColumnIndexOrThrow("hashmd5"));
				imageReturn = new ImagesStorer(mPackageName).loadImage(hashMD5);
			}
		}
		
		if (mCursor.isClosed() == false) {
			mCursor.close();
		}

		return imageReturn;
	}

	// fetch imagehash from Id
	public String fetchSingleImageHashMD5(int _id) {
		// Returns null when the query yields no cursor, but an empty string when no row matches or
		// the hash is NULL, so callers must handle both.
		String hashMD5Return = "";

		Cursor mCursor = mDb.query(true, "images", IMAGES_PROJECTION_ALL,
				"id=" + _id, null,
				null, null, null, null);
		
		if (mCursor == null) {
			return null;
		}

		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (!mCursor.isAfterLast() && mCursor.isNull(mCursor.getColumnIndexOrThrow("hashmd5")) == false) {
				hashMD5Return = mCursor.getString(mCursor.getColumnIndexOrThrow("hashmd5"));
			}
		}
		
		if (mCursor.isClosed() == false) {
			mCursor.close();
		}
		
		return hashMD5Return;
	}

	public void clearAllImageLibraryItem() {
		mDb.execSQL("DELETE FROM images");
	}


	/**
	 * Starts a new thread per call and returns at once, so the image may not be on storage yet
	 * when this returns.
	 */
	private void storeImage(String pHashMD5, InputStream pInputStream) {
		Runnable r = new ThreadingImagesStorer(pHashMD5, pInputStream, mPackageName);
		Thread t = new Thread(r);
		t.start();
	}

	private void storeImage(String pHashMD5, byte[] pImage) {
		Runnable r = new ThreadingImagesStorer(pHashMD5, pImage, mPackageName);
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * The hash is always written, and the id is written only on insert because updates match on
	 * it. With copyImage true the image stream is handed to storeImage under the same hash, which
	 * is what the read methods later use to load it.
	 */
	private ContentValues createContentValues(ImageLibraryItem imageLibraryNewItem, boolean create, boolean copyImage) {

		ContentValues values = new ContentValues();

		// 1. add the id
		if (create) {
			values.put("id", imageLibraryNewItem.getId());
		}

		// 2. add the image (hash code)
		if (copyImage) {
			// store the image
			storeImage(imageLibraryNewItem.getHashMD5(), imageLibraryNewItem.getImageInputStream());
		}

		values.put("hashmd5", imageLibraryNewItem.getHashMD5());

		return values;
	}
	
    /**
     * Encodes the bitmap as PNG, where the quality value 100 has no effect because PNG is
     * lossless; a null bitmap yields an empty array.
     */
    private byte[] BitmapToByteArray(Bitmap pBitmap) {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        if (pBitmap != null) pBitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
        return outstr.toByteArray();
    }

}
