/*
 * Queries ContentProviderShareAAO through a ContentResolver, as another app would. The @Before
 * step registers the provider, passes com.a through ReceiverPackageAdded so it lands in NEWBIES,
 * adds it to Tools and stores an icon for Tools. assertCategoriesAndPairs then checks the ordered
 * category names with their icons and the category-app pairs for com.a. The same check must hold
 * after ServiceRecentApps closes MainForm's database. Unknown paths, unknown columns, inserts,
 * updates and deletes must all throw IllegalArgumentException.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.utility.autoapporganizer.ContentProviderShareAAO.ColsCategories;
import com.utility.autoapporganizer.ContentProviderShareAAO.ColsCategorization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Other apps read the categories and the categorization through content://com.zts.aao. */
public class ShareCategoriesProviderTest extends AppTestBase {
	/**
	 * Key of com.a as stored: the package, a separator, then the launcher class.
	 */
	static final String PACK = "com.a_#D_com.a.Main";
	/**
	 * Icon bytes stored for Tools and expected back unchanged from the provider.
	 */
	static final byte[] ICON = { 1, 2, 3 };
	ContentResolver resolver;
	String tools, newbies;

	/** The provider starts with the process; the user's new app is put into Tools, which has an icon. */
	@Before
	public void categorizedApp() {
		Robolectric.setupContentProvider(ContentProviderShareAAO.class, ContentProviderShareAAO.AUTHORITY);
		resolver = app.getContentResolver();
		installApp("com.a", "App A");
		// The receiver is called directly, so the app's row exists before the category and image
		// calls that follow.
		new ReceiverPackageAdded().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
		assertTrue(MainForm.dbAddCategory(app, "Tools", PACK));
		tools = MainForm.dbFindCategoryBySpec(app, "Tools");
		newbies = MainForm.dbFindCategoryBySpec(app, "NEWBIES");
		// Only Tools gets an image, so every other category must come back with a null icon.
		MainForm.dbInsertOrUpdateImage(app, 1, tools, ICON);
	}

	@Test
	public void anotherAppReadsTheCategoriesWithIconsAndTheAppsInThem() {
		assertCategoriesAndPairs();
	}

	@Test
	public void queriesStillAnswerAfterUserPresentClosedTheAppsDatabase() {
		Robolectric.buildService(ServiceRecentApps.class).create().startCommand(0, 0);
		// The service run leaves the static database closed, and the provider's queries must still
		// answer afterwards.
		assertFalse(MainForm.db.isOpen());
		assertCategoriesAndPairs();
	}

	@Test
	public void otherAddressesColumnsAndWritesAreRefused() {
		assertEquals(ColsCategories.CONTENT_TYPE, resolver.getType(ColsCategories.CONTENT_URI));
		assertEquals(ColsCategorization.CONTENT_TYPE, resolver.getType(ColsCategorization.CONTENT_URI));
		Uri other = Uri.parse("content://com.zts.aao/apps");
		refused(() -> resolver.getType(other));
		refused(() -> resolver.query(other, null, null, null, null));
		// cat_spec is not among the columns the provider exposes, so this projection is rejected
		// like the unknown path.
		refused(() -> resolver.query(ColsCategories.CONTENT_URI, new String[] { "cat_spec" }, null, null, null));
		ContentValues v = new ContentValues();
		v.put(ColsCategories.CAT_NAME, "Mine");
		refused(() -> resolver.insert(ColsCategories.CONTENT_URI, v));
		refused(() -> resolver.update(ColsCategories.CONTENT_URI, v, null, null));
		refused(() -> resolver.delete(ColsCategorization.CONTENT_URI, null, null));
	}

	void assertCategoriesAndPairs() {
		// Sorting by ID gives the fixed order that the name list below expects.
		Cursor c = resolver.query(ColsCategories.CONTENT_URI, null, null, null, ColsCategories.ID);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndexOrThrow(ColsCategories.CAT_NAME));
			names.add(name);
			byte[] icon = c.getBlob(c.getColumnIndexOrThrow(ColsCategories.CAT_ICON));
			// The ID is read as a string so it can be compared with the id looked up by spec.
			if (c.getString(c.getColumnIndexOrThrow(ColsCategories.ID)).equals(tools)) assertArrayEquals(ICON, icon);
			else assertNull(name, icon);
		}
		c.close();
		assertEquals("[All apps, Newbies, Keep-me, System, Applications, Internet, Tools, Multimedia, Games, Fun, Favorites, Hidden apps]",
				names.toString());

		c = resolver.query(ColsCategorization.CONTENT_URI, new String[] { ColsCategorization.CAT_ID, ColsCategorization.APP_PACK_AND_CLASS },
				ColsCategorization.APP_PACK_AND_CLASS + " like ?", new String[] { "com.a%" }, ColsCategorization.CAT_ID);
		List<String> pairs = new ArrayList<String>();
		while (c.moveToNext()) pairs.add(c.getString(0) + ":" + c.getString(1));
		c.close();
		assertEquals(Arrays.asList(newbies + ":" + PACK, tools + ":" + PACK), pairs);
	}

	static void refused(Runnable call) {
		try {
			call.run();
			// fail throws an AssertionError, which the IllegalArgumentException catch does not
			// absorb, so a call that succeeds fails the test.
			fail("not refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
