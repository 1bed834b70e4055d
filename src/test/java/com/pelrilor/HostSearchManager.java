/*
 * Builds a real SearchableInfo from the manifest meta-data of the given activity. If the activity
 * does not declare android.app.searchable itself, it follows android.app.default_searchable to the
 * activity that does. It then parses that activity's searchable XML through SearchableInfo's
 * hidden constructor.
 */
package com.pelrilor;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import java.lang.reflect.Constructor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * The host's search manager: like the device's search service, it gives an activity the searchable
 * info of its android.app.searchable, else of its android.app.default_searchable activity;
 * Robolectric's shadow gives none.
 */
@Implements(SearchManager.class)
public class HostSearchManager extends ShadowSearchManager {

	@Implementation
	protected SearchableInfo getSearchableInfo(ComponentName component) {
		try {
			Context context = RuntimeEnvironment.getApplication();
			PackageManager pm = context.getPackageManager();
			ActivityInfo info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
			// Returns null for an activity without meta-data and for one that names no
			// default_searchable.
			if (info.metaData == null)
				return null;
			if (!info.metaData.containsKey("android.app.searchable")) {
				String name = info.metaData.getString("android.app.default_searchable");
				if (name == null)
					return null;
				// A leading dot is relative to the package: ".SearchActivity" in package p becomes
				// p.SearchActivity, while a full class name is used as given.
				component = new ComponentName(component.getPackageName(), name.startsWith(".") ? component.getPackageName() + name : name);
				info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
			}
			// getInt yields 0 when the key is missing, and getXml(0) then throws, which surfaces
			// as the IllegalStateException below.
			XmlResourceParser xml = context.getResources().getXml(info.metaData.getInt("android.app.searchable"));
			// Skips to the root element, so the attribute set reads the searchable tag's own
			// attributes.
			while (xml.next() != XmlPullParser.START_TAG) {
			}
			// The constructor is not public, so it is reached through reflection.
			Constructor<SearchableInfo> make = SearchableInfo.class.getDeclaredConstructor(Context.class, AttributeSet.class, ComponentName.class);
			make.setAccessible(true);
			return make.newInstance(context, Xml.asAttributeSet(xml), component);
		} catch (Exception e) {
			// Any failure, including an activity unknown to the package manager, becomes
			// unchecked, since the overridden signature declares no checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
