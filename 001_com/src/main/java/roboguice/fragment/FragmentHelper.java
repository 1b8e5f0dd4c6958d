/*
 * Lets a platform or support fragment inflate its layout from a ContentView annotation. It also
 * fills annotated interface fields with the fragment's parent fragment or activity. The
 * constructor picks the FragmentUtil adapter that matches the fragment's class, and both later
 * calls go through that adapter. The support adapter is checked last, so it wins if both match.
 */
package roboguice.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import roboguice.inject.annotation.ContentView;

/**
 * create fragment view and activity bindFragment
 *
 */
public class FragmentHelper {
    /**
     * 
     * 注解绑定Fragment持有者、绑定本Fragment的【Activity】或【Fragment】
     * 也可以理解为深层次Fragment嵌套的父对象。
     * <br><br>
     * 即父Fragment
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target( ElementType.FIELD )
    public static @interface FragmentCallback{
    }
    
    private Object fragment;
    private FragmentUtil.f<Object, Object> fUtil;
    public FragmentHelper(Object fragment){
        this.fragment = fragment;
        if(FragmentUtil.hasNative && FragmentUtil.nativeFrag.fragmentType().isAssignableFrom(fragment.getClass()) ){
            fUtil = FragmentUtil.nativeFrag;
        }
        if(FragmentUtil.hasSupport && FragmentUtil.supportFrag.fragmentType().isAssignableFrom(fragment.getClass()) ){
            fUtil = FragmentUtil.supportFrag;
        }
    }
    
    public View createView(LayoutInflater inflater, ViewGroup container){
        Class<?> clazz = fragment.getClass();
        View view = null;
        // Walks up from the concrete class and stops at the adapter's base fragment type, so the
        // ContentView nearest the concrete class wins. If no class has one, the method returns
        // null.
        while (clazz != fUtil.fragmentType() ) {
            ContentView contentView = clazz.getAnnotation(ContentView.class);
            if (contentView != null) {
                // attachToRoot is false because the fragment framework adds the returned view to
                // the container itself.
                view = inflater.inflate(contentView.value(), container,false);
                break;
            }
            clazz = clazz.getSuperclass();
        }
        return view;
    }
    
    /**
     * 绑定当前Fragment的当前【Activity】或【Fragment】对象
     * callback
     */
    public void bindFragmentCallback(){
        final Activity activity = fUtil.getActivity(fragment);
        if(fragment != null && activity != null)
        try {
            // Only fields declared on the concrete class are scanned; inherited fields are
            // skipped.
            Field[] fields = fragment.getClass().getDeclaredFields();
            for (Field field : fields) {
                FragmentCallback holder = field.getAnnotation(FragmentCallback.class);
                Class<?> filedClass = field.getType();
                if(holder == null || !filedClass.isInterface())
                    continue; //仅匹配接口
                
                field.setAccessible(true);
                // If both implement the field's interface, the parent fragment wins over the
                // activity. If neither does, the field keeps its current value.
                Object parent = fUtil.getParentFragment(fragment);
                if(filedClass.isInstance(parent)){
                    field.set(fragment, parent);
                }else if(filedClass.isInstance(activity)){
                    field.set(fragment, activity);
                }
            }
        } catch (Exception e) {
        }
    }
}
