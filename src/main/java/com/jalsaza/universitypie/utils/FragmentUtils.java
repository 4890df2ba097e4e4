/*
 * Swaps fragments inside a container view through the support FragmentManager. addFragment
 * replaces the container's content with one fragment. The switch methods first pop the whole back
 * stack, then keep one fragment per class, tagged with its simple class name, and hide the current
 * fragment while showing or adding the target, so earlier instances keep their views and state.
 * Every commit uses commitAllowingStateLoss, so it does not throw after state is saved, but the
 * change can be lost if the activity is restored.
 */
package com.jalsaza.universitypie.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseFragment;

/**
 * 基于Fragment的Util类
 */
public class FragmentUtils {

	public static Fragment addFragment(FragmentManager fragmentManager, int containerViewId,
			Fragment fg, boolean addToBackStack, boolean hasAnim) {

		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();

		if (fg != null) {
			// The simple class name becomes the tag, the same key the switch methods use for
			// lookups.
			String tag = fg.getClass().getSimpleName();
			if (hasAnim) {
				beginTransaction.setCustomAnimations(R.anim.activity_come_to_left, 0,
						R.anim.activity_back_from_left, 0);

			}

			beginTransaction.replace(containerViewId, fg, tag);
		}

		// Runs even when fg is null, so an empty transaction can still be committed and pushed on
		// the back stack.
		if (addToBackStack) {
			beginTransaction.addToBackStack(null);
		}
		beginTransaction.commitAllowingStateLoss();
		return fg;
	}
	
	public static Fragment switchToFragment(FragmentManager fragmentManager, int layoutId, Fragment currentFragment, Class<? extends Fragment> fragmentClass){
		return switchToFragmentFull(fragmentManager, layoutId, currentFragment, fragmentClass, null, false);
	}

	public static Fragment switchToFragmentWithArgs(FragmentManager fragmentManager, int layoutId, Fragment currentFragment, Class<? extends Fragment> fragmentClass, Bundle args){
		return switchToFragmentFull(fragmentManager, layoutId, currentFragment, fragmentClass, args, false);
	}

	/**
	 * Fragment切换
	 * 
	 * @param fragmentManager
	 * @param layoutId
	 *            : framenlayout ID
	 * @param currentFragment
	 *            : 当前Fragment
	 * @param fragmentClass
	 *            : 切换到的Fragment
	 */
	public static Fragment switchToFragmentFull(FragmentManager fragmentManager, int layoutId,
			Fragment currentFragment, Class<? extends Fragment> fragmentClass, Bundle args, boolean addToBackStack){
		try{
			// pops the whole back stack (inclusive flag)
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}catch (Exception e){
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment targetFragment;
		String targetTag = fragmentClass.getSimpleName();
		// The lookup by class-name tag is what makes each class a single reused instance.
		targetFragment = fragmentManager.findFragmentByTag(targetTag);
		if (targetFragment != null) {
			if (targetFragment != currentFragment){
				//get the targetTag fragment
				if (currentFragment != null)
					ft.hide(currentFragment);
				ft.show(targetFragment);
				if(addToBackStack){
					ft.addToBackStack(null);
				}
				try{
					ft.commitAllowingStateLoss();
				}catch (Exception e){}
			}else{
				// The arguments are merged only when the fragment already has a Bundle; a fragment
				// created without arguments silently ignores args here.
				if(targetFragment.getArguments()!=null && args != null){
					targetFragment.getArguments().putAll(args);
				}
			}
		} else {
			try {
				// Needs a public no-argument constructor; if reflection fails, the target becomes
				// null and the add goes ahead with it.
				targetFragment = fragmentClass.newInstance();
			} catch (InstantiationException e) {
				targetFragment = null;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				targetFragment = null;
				e.printStackTrace();
			}
			// New args are merged into any Bundle the constructor set, or become the arguments;
			// setArguments must happen before the fragment is added.
			if(targetFragment != null && args != null && !args.isEmpty()){
				Bundle oldArgs = targetFragment.getArguments();
				if(oldArgs != null){
					oldArgs.putAll(args);
				}else{
					targetFragment.setArguments(args);
				}
			}
			if (currentFragment != null)
				ft.hide(currentFragment);
			ft.add(layoutId, targetFragment, targetTag);
			if(addToBackStack){
				ft.addToBackStack(null);
			}
			try{
				ft.commitAllowingStateLoss();
			}catch (Exception e){}
		}
		
		return targetFragment;

	}
	
	public static Fragment switchToFragmentInstance(FragmentManager fragmentManager, int layoutId,
			Fragment currentFragment, Fragment targetFragment, Bundle args, boolean addToBackStack){
		
		// Unlike switchToFragmentFull, a failure from popBackStack is not caught here.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		String targetTag = targetFragment.getClass().getSimpleName();
		Fragment oldFragment = fragmentManager.findFragmentByTag(targetTag);
		if (oldFragment != null) {
			if (oldFragment != currentFragment){
				//get the targetTag fragment
				if (currentFragment != null)
					ft.hide(currentFragment);
				ft.show(oldFragment);
				if(addToBackStack){
					ft.addToBackStack(null);
				}
				try{
					ft.commitAllowingStateLoss();
				}catch (Exception e){}
			}else{
				if(oldFragment.getArguments()!=null && args != null){
					oldFragment.getArguments().putAll(args);
				}
			}
			// An instance already registered under the same tag wins: the fragment passed in is
			// dropped and the existing one is returned.
			targetFragment = oldFragment;
		} else {
			if(args != null && !args.isEmpty()){
				Bundle oldArgs = targetFragment.getArguments();
				if(oldArgs != null){
					oldArgs.putAll(args);
				}else{
					targetFragment.setArguments(args);
				}
			}
			if (currentFragment != null)
				ft.hide(currentFragment);
			ft.add(layoutId, targetFragment, targetTag);
			if(addToBackStack){
				ft.addToBackStack(null);
			}
			try{
				ft.commitAllowingStateLoss();
			}catch (Exception e){}
		}
		
		return targetFragment;

	}
	
	public static Fragment switchToBaseFragment(FragmentManager fragmentManager, int layoutId,
			Fragment currentFragment, BaseFragment targetFragment, Bundle args){
		
		// Delegates with no back-stack entry.
		return switchToFragmentInstance(fragmentManager, layoutId, currentFragment, targetFragment, args, false);
	}
}
