/*
 * Builds the home screen as a set of tiles. After the layout is inflated, a list of Bundles
 * describes each tile: its block class, tag, title and icon resources, size and container view id.
 * Each description becomes a child fragment placed into the matching container. Most tiles are
 * constant, while up to four book slots are read from Pref, and each set slot adds a compact tile
 * and a size-2 study tile. A tile whose container id is absent from the inflated layout is
 * skipped, so the layout decides which tiles appear.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

import java.util.ArrayList;

public class HomeFragment extends ErFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mRootView is assigned here and read by initBlocks and initTheme, so both depend on
		// onCreateView having run first.
		mRootView = inflater.inflate(R.layout.home_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initBlocks needs mRootView to look up each tile container; initTheme then styles the
		// same root view's background and padding.
		initBlocks();
		initTheme();
	}
	
	@Override
	public void initTheme() {
		super.initTheme();
		
		// Theme data is fetched again on every call, so calling initTheme again reapplies
		// background and padding from whatever the Theme singleton currently holds.
		Theme.Data theme = Theme.instance().getData();
		Theme.setBackground(mRootView, theme.startBgColor, theme.startBgImage);
		
		// startBlockSepWidth goes through UnitConverter.dip2px, and the one resulting pixel value
		// pads all four sides of the root.
		int padding = UnitConverter.dip2px(mRootView.getContext(), theme.startBlockSepWidth);
		mRootView.setPadding(padding, padding, padding, padding);
	}
	
	private void initBlocks() {
		// load block data
		ArrayList<Bundle> blocks = new ArrayList<Bundle>();
		// Each Bundle is one tile description. The keys read later are tag, class, titleResId,
		// iconResId, nightIconResId, viewSize, viewId, krank, kbidOnly and bkid. A key left out
		// reads back as 0 for ints or null for strings when the fragment arguments are built
		// below.
		Bundle bundle;

		// avatar block
		bundle = new Bundle();
		// The first two entries set no viewSize or nightIconResId, so their fragments receive 0
		// for both. The avatar title is R.string.empty.
		bundle.putString("tag", "avatar");
		bundle.putString("class", AvatarBlock.class.getName());
		bundle.putInt("titleResId", R.string.empty);
		bundle.putInt("iconResId", R.drawable.block_avarta);
		bundle.putInt("viewId", R.id.block_avatar);
		blocks.add(bundle);

		// review block
		bundle = new Bundle();
		bundle.putString("tag", "review");
		bundle.putString("class", ReviewBlock.class.getName());
		bundle.putInt("titleResId", R.string.block_review);
		bundle.putInt("iconResId", R.drawable.tile_review);
		bundle.putInt("viewId", R.id.block_review);
		blocks.add(bundle);

		// evolution block
		bundle = new Bundle();
		bundle.putString("tag", "evolution");
		bundle.putString("class", EvolutionBlock.class.getName());
		bundle.putInt("titleResId", R.string.block_evolution);
		bundle.putInt("iconResId", R.drawable.block_evolution);
		bundle.putInt("viewSize", 1);
		bundle.putInt("viewId", R.id.block_msg);
		blocks.add(bundle);

		// review all block
		bundle = new Bundle();
		// Uses the same block class and title as the second entry. The two differ only in tag,
		// icon, night icon, viewSize and container id.
		bundle.putString("tag", "review_all");
		bundle.putString("class", ReviewBlock.class.getName());
		bundle.putInt("titleResId", R.string.block_review);
		bundle.putInt("iconResId", R.drawable.tile_review_all);
		bundle.putInt("nightIconResId", R.drawable.tile_review_all_night);
		bundle.putInt("viewSize", 1);
		bundle.putInt("viewId", R.id.block_review_all);
		blocks.add(bundle);

		// toplist
		bundle = new Bundle();
		bundle.putString("tag", "toplist");
		bundle.putString("class", ToplistBlock.class.getName());
		bundle.putInt("titleResId", R.string.block_toplist);
		bundle.putInt("iconResId", R.drawable.block_toplist);
		bundle.putInt("viewSize", 1);
		bundle.putInt("viewId", R.id.block_toplist);
		blocks.add(bundle);

		// trend
		bundle = new Bundle();
		bundle.putString("tag", "trend");
		bundle.putString("class", TrendBlock.class.getName());
		bundle.putInt("titleResId", R.string.block_trend);
		bundle.putInt("iconResId", R.drawable.block_trend);
		bundle.putInt("viewSize", 1);
		bundle.putInt("viewId", R.id.block_trend);
		blocks.add(bundle);

		// notebook
		bundle = new Bundle();
		bundle.putString("tag", "notebook");
		bundle.putString("class", NotebookBlock.class.getName());
		bundle.putInt("titleResId", R.string.block_notebook);
		bundle.putInt("iconResId", R.drawable.tile_notebook_small);
		bundle.putInt("nightIconResId", R.drawable.tile_notebook_small_night);
		bundle.putInt("viewSize", 1);
		bundle.putInt("viewId", R.id.block_notebook);
		blocks.add(bundle);

		// krank df
		bundle = new Bundle();
		bundle.putString("tag", "df");
		bundle.putString("class", KrankBlock.class.getName());
		// The krank number is copied unchanged into the fragment arguments, where
		// KrankBlock.initArgs stores it as mKrank. The three KrankBlock entries differ in this
		// number, tag, resources and container.
		bundle.putInt("krank", -2);
		bundle.putInt("titleResId", R.string.block_krank_df);
		bundle.putInt("iconResId", R.drawable.tile_krank_df_small);
		bundle.putInt("nightIconResId", R.drawable.tile_krank_df_small_night);
		bundle.putInt("viewSize", 1);
		bundle.putInt("viewId", R.id.block_krank_df);
		blocks.add(bundle);

		// krank taken
		bundle = new Bundle();
		bundle.putString("tag", "remember");
		bundle.putString("class", KrankBlock.class.getName());
		bundle.putInt("krank", -200);
		bundle.putInt("titleResId", R.string.block_krank_taken);
		bundle.putInt("iconResId", R.drawable.tile_krank_taken_small);
		bundle.putInt("nightIconResId", R.drawable.tile_krank_taken_small_night);
		bundle.putInt("viewSize", 1);
		bundle.putInt("viewId", R.id.block_krank_taken);
		blocks.add(bundle);

		// krank almost
		bundle = new Bundle();
		bundle.putString("tag", "almost");
		bundle.putString("class", KrankBlock.class.getName());
		bundle.putInt("krank", 3);
		bundle.putInt("titleResId", R.string.block_krank_almost);
		bundle.putInt("iconResId", R.drawable.tile_krank_almost_small);
		bundle.putInt("nightIconResId",
                R.drawable.tile_krank_almost_small_night);
		bundle.putInt("viewSize", 1);
		bundle.putInt("viewId", R.id.block_krank_almost);
		blocks.add(bundle);

		// book 1
		String key = "bkid1";
		// Each of the four book slots reads three Pref entries under its key: value (the bkid),
		// tag and kbiid. A null value skips the slot, so no study tiles are added for it. When
		// value is set but kbiid is missing or not a decimal integer, Integer.parseInt throws
		// NumberFormatException and initBlocks stops there.
		String bkid = Pref.instance().getPrefData(key, "value");
        String tag = Pref.instance().getPrefData(key, "tag");
		// The kbiid is parsed only when bkid is set, so a slot that would be skipped is not
		// parsed.
		int kbiid = bkid != null ? Integer.parseInt(Pref.instance().getPrefData(key, "kbiid")) : 0;
		if (bkid != null) {
			bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putString("class", StudyBlock.class.getName());
			// Slot 1 uses a constant title resource here, and its size-2 tile uses a constant icon
			// with no night icon. Slots 2 to 4 instead derive the title and both icons from the
			// tag through StudyBlock.
			bundle.putInt("titleResId", R.string.block_study_word_english);
			bundle.putInt("iconResId", StudyBlock.getIconResIdFromTag(tag, false));
			bundle.putInt("nightIconResId", StudyBlock.getIconResIdFromTag(tag, true));
			bundle.putInt("viewSize", 1);
			bundle.putInt("viewId", R.id.block_book1);
			// kbidOnly carries the parsed kbiid and is passed to the fragment under the same key,
			// next to bkid.
			bundle.putInt("kbidOnly", kbiid);
			bundle.putString("bkid", bkid);
			blocks.add(bundle);
			
			// size 2 tile
			bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putString("class", StudyBlock.class.getName());
			bundle.putInt("titleResId", R.string.block_study_word_english);
			bundle.putInt("iconResId", R.drawable.tile_study_vocab);
			bundle.putInt("viewSize", 2);
			bundle.putInt("viewId", R.id.block_book1_1);
			bundle.putInt("kbidOnly", kbiid);
			bundle.putString("bkid", bkid);
			blocks.add(bundle);
		}
		// book 2
		key = "bkid2";
		// Slots 2 to 4 repeat slot 1's steps and reuse key, bkid, tag and kbiid. Each variable is
		// overwritten before it is read, so no value carries over from the previous slot.
		bkid = Pref.instance().getPrefData(key, "value");
		tag = Pref.instance().getPrefData(key, "tag");
		kbiid = bkid != null ? Integer.parseInt(Pref.instance().getPrefData(key, "kbiid")) : 0;
		if (bkid != null) {
			bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putString("class", StudyBlock.class.getName());
			bundle.putInt("titleResId", StudyBlock.getTitleResIdFromTag(tag));
			bundle.putInt("iconResId", StudyBlock.getIconResIdFromTag(tag, false));
			bundle.putInt("nightIconResId", StudyBlock.getIconResIdFromTag(tag, true));
			bundle.putInt("viewSize", 1);
			bundle.putInt("viewId", R.id.block_book2);
			bundle.putInt("kbidOnly", kbiid);
			bundle.putString("bkid", bkid);
			blocks.add(bundle);
			
			// size 2 tile
			bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putString("class", StudyBlock.class.getName());
			bundle.putInt("titleResId", StudyBlock.getTitleResIdFromTag(tag));
			bundle.putInt("iconResId", StudyBlock.getIconResIdFromTag(tag, false));
			bundle.putInt("nightIconResId", StudyBlock.getIconResIdFromTag(tag, true));
			bundle.putInt("viewSize", 2);
			bundle.putInt("viewId", R.id.block_book2_1);
			bundle.putInt("kbidOnly", kbiid);
			bundle.putString("bkid", bkid);
			blocks.add(bundle);
		}
		// book 3
		key = "bkid3";
		bkid = Pref.instance().getPrefData(key, "value");
		tag = Pref.instance().getPrefData(key, "tag");
		kbiid = bkid != null ? Integer.parseInt(Pref.instance().getPrefData(key, "kbiid")) : 0;
		if (bkid != null) {
			bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putString("class", StudyBlock.class.getName());
			bundle.putInt("titleResId", StudyBlock.getTitleResIdFromTag(tag));
			bundle.putInt("iconResId", StudyBlock.getIconResIdFromTag(tag, false));
			bundle.putInt("nightIconResId", StudyBlock.getIconResIdFromTag(tag, true));
			bundle.putInt("viewSize", 1);
			bundle.putInt("viewId", R.id.block_book3);
			bundle.putInt("kbidOnly", kbiid);
			bundle.putString("bkid", bkid);
			blocks.add(bundle);
			
			// size 2 tile
			bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putString("class", StudyBlock.class.getName());
			bundle.putInt("titleResId", StudyBlock.getTitleResIdFromTag(tag));
			bundle.putInt("iconResId", StudyBlock.getIconResIdFromTag(tag, false));
			bundle.putInt("nightIconResId", StudyBlock.getIconResIdFromTag(tag, true));
			bundle.putInt("viewSize", 2);
			bundle.putInt("viewId", R.id.block_book3_1);
			bundle.putInt("kbidOnly", kbiid);
			bundle.putString("bkid", bkid);
			blocks.add(bundle);
		}
		// book 4
		key = "bkid4";
		bkid = Pref.instance().getPrefData(key, "value");
		tag = Pref.instance().getPrefData(key, "tag");
		kbiid = bkid != null ? Integer.parseInt(Pref.instance().getPrefData(key, "kbiid")) : 0;
		if (bkid != null) {
			bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putString("class", StudyBlock.class.getName());
			bundle.putInt("titleResId", StudyBlock.getTitleResIdFromTag(tag));
			bundle.putInt("iconResId", StudyBlock.getIconResIdFromTag(tag, false));
			bundle.putInt("nightIconResId", StudyBlock.getIconResIdFromTag(tag, true));
			bundle.putInt("viewSize", 1);
			bundle.putInt("viewId", R.id.block_book4);
			bundle.putInt("kbidOnly", kbiid);
			bundle.putString("bkid", bkid);
			blocks.add(bundle);
			
			// size 2 tile
			bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putString("class", StudyBlock.class.getName());
			bundle.putInt("titleResId", StudyBlock.getTitleResIdFromTag(tag));
			bundle.putInt("iconResId", StudyBlock.getIconResIdFromTag(tag, false));
			bundle.putInt("nightIconResId", StudyBlock.getIconResIdFromTag(tag, true));
			bundle.putInt("viewSize", 2);
			bundle.putInt("viewId", R.id.block_book4_1);
			bundle.putInt("kbidOnly", kbiid);
			bundle.putString("bkid", bkid);
			blocks.add(bundle);
		}

        // Turns every description into a child fragment. For example, the toplist entry looks up
        // R.id.block_toplist, pads it, and instantiates ToplistBlock with blockTag "toplist",
        // viewSize 1, krank 0 (key absent) and bkid null.
        for(int i=0; i<blocks.size(); i++) {
            Bundle block = blocks.get(i);
            int viewId = block.getInt("viewId", 0);
            View view = mRootView.findViewById(viewId);
            if (view == null || block == null)
                continue;

            // Every tile container gets the same padding from dimension resources: left and right
            // from padding, top and bottom from padding_smallest, converted to whole pixels by
            // getDimensionPixelSize.
            int resTopBotPadding = R.dimen.padding_smallest;
            int resLeftRightPadding = R.dimen.padding;
            int topBotPadding = getResources().getDimensionPixelSize(resTopBotPadding);
            int leftRightPadding = getResources().getDimensionPixelSize(resLeftRightPadding);
            view.setPadding(leftRightPadding, topBotPadding,leftRightPadding, topBotPadding);

            // build Fragment instance
            Bundle args = new Bundle();
            // Keys are renamed for the block fragment: tag becomes blockTag, titleResId becomes
            // blockTitle, iconResId becomes blockIcon and nightIconResId becomes blockNightIcon.
            // Absent keys become 0 or null, so the evolution tile gets blockNightIcon 0.
            args.putString("blockTag", block.getString("tag"));
            args.putInt("blockTitle", block.getInt("titleResId"));
            args.putInt("blockIcon", block.getInt("iconResId"));
            args.putInt("blockNightIcon", block.getInt("nightIconResId"));
            args.putInt("viewSize", block.getInt("viewSize"));
            args.putInt("kbidOnly", block.getInt("kbidOnly"));
            args.putString("bkid", block.getString("bkid"));
            args.putInt("krank", block.getInt("krank")); // krank
            // Fragment.instantiate creates the class named under "class" by reflection and gives
            // it args as its arguments. The cast throws ClassCastException if that class is not a
            // BlockFragment.
            Fragment fragment = (BlockFragment) Fragment.instantiate(mRootView
                            .getContext(), block.getString("class"),
                    args);
            if (fragment != null) {
                // The child fragment manager ties each tile to this fragment's lifecycle. Each
                // tile is committed in its own transaction, and replace removes any fragment
                // already in that container, so running initBlocks again does not stack tiles.
                FragmentTransaction ft = getChildFragmentManager()
                        .beginTransaction();
                ft.replace(viewId, fragment);
                ft.commit();
            }
        }
    }
}
