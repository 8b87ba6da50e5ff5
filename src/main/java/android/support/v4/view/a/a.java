/*
 * Wraps a platform accessibility node, held as a plain Object, behind a helper that is chosen by
 * SDK level. The static block picks one implementation of the b interface. The accessor and
 * mutator methods of the outer class pass the wrapped object to that shared helper. The d class
 * answers with null, 0 or false and ignores setters. a_2 casts to AccessibilityNodeInfo and calls
 * it, and c adds the visibility and accessibility-focus calls on top of a_2. The factory methods
 * return null, not a wrapper around null, when the helper yields no node.
 */
package android.support.v4.view.a;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a platform AccessibilityNodeInfo held as an Object.
 */
public final class a {
    /**
     * Helper chosen once in the static block and shared by all instances; it holds no per-node
     * state, so every call passes the node explicitly.
     */
    private static b a;
    /**
     * Wrapped platform node, passed to the helper on every call; it is null only if the public
     * constructor was given null.
     */
    private final Object b;

    /**
     * No-op implementation used below API 14.
     */
    static class d implements b {
        /**
         * Fallback for SDK levels below 14: factories and getters return null, 0 or false and
         * setters do nothing, so on such devices b() and a(a) yield null instead of a wrapper.
         */
        d() {
        }

        public Object a() {
            return null;
        }

        public Object a(Object info) {
            return null;
        }

        public void a(Object info, int action) {
        }

        public int b(Object info) {
            return 0;
        }

        public void a(Object info, Rect outBounds) {
        }

        public void c(Object info, Rect bounds) {
        }

        public void b(Object info, Rect outBounds) {
        }

        public void d(Object info, Rect bounds) {
        }

        public void c(Object info, CharSequence value) {
        }

        public CharSequence e(Object info) {
            return null;
        }

        public void a(Object info, CharSequence value) {
        }

        public CharSequence c(Object info) {
            return null;
        }

        public void b(Object info, CharSequence value) {
        }

        public CharSequence d(Object info) {
            return null;
        }

        public void a(Object info, View child) {
        }

        public void b(Object info, View parent) {
        }

        public void c(Object info, View source) {
        }

        public void a(Object info, boolean clickable) {
        }

        public boolean f(Object info) {
            return false;
        }

        public void c(Object info, boolean focusable) {
        }

        public boolean h(Object info) {
            return false;
        }

        public void d(Object info, boolean focused) {
        }

        public boolean i(Object info) {
            return false;
        }

        public void e(Object info, boolean longClickable) {
        }

        public boolean j(Object info) {
            return false;
        }

        public void b(Object info, boolean enabled) {
        }

        public boolean g(Object info) {
            return false;
        }

        public void g(Object info, boolean selected) {
        }

        public boolean k(Object info) {
            return false;
        }

        public void f(Object info, boolean scrollable) {
        }

        public void h(Object info, boolean value) {
        }

        public boolean m(Object info) {
            return false;
        }

        public void i(Object info, boolean value) {
        }

        public boolean n(Object info) {
            return false;
        }

        /**
         * Recycling does nothing here because this helper never obtains a platform node.
         */
        public void l(Object info) {
        }
    }

    /**
     * Delegates to AccessibilityNodeInfo, available from API 14.
     */
    static class a_2 extends d {
        /**
         * Used on SDK 14 and 15; it overrides every method except m, n and the two-argument h and
         * i, which fall back to d, so f() and g() return false and their setters do nothing on
         * those levels.
         */
        a_2() {
        }

        public final Object a() {
            // Takes an empty node from the platform's recycle pool; the holder releases it through
            // l when done with it.
            return AccessibilityNodeInfo.obtain();
        }

        public final Object a(Object info) {
            // Obtains a new pooled node copied from the given one, so changes to the copy leave
            // the source untouched.
            return AccessibilityNodeInfo.obtain((AccessibilityNodeInfo) info);
        }

        public final void a(Object info, int action) {
            ((AccessibilityNodeInfo) info).addAction(action);
        }

        public final int b(Object info) {
            // Returns the node's actions as an int bitmask; a(Object, int) adds one action bit at
            // a time.
            return ((AccessibilityNodeInfo) info).getActions();
        }

        /**
         * Writes the parent-relative bounds into the caller's Rect, which must be non-null because
         * it is filled in place.
         */
        public final void a(Object info, Rect outBounds) {
            ((AccessibilityNodeInfo) info).getBoundsInParent(outBounds);
        }

        public final void c(Object info, Rect bounds) {
            ((AccessibilityNodeInfo) info).setBoundsInParent(bounds);
        }

        /**
         * Same out-parameter contract as the parent-relative getter, but in screen coordinates.
         */
        public final void b(Object info, Rect outBounds) {
            ((AccessibilityNodeInfo) info).getBoundsInScreen(outBounds);
        }

        public final void d(Object info, Rect bounds) {
            ((AccessibilityNodeInfo) info).setBoundsInScreen(bounds);
        }

        public final void c(Object info, CharSequence value) {
            ((AccessibilityNodeInfo) info).setPackageName(value);
        }

        public final CharSequence e(Object info) {
            return ((AccessibilityNodeInfo) info).getPackageName();
        }

        public final void a(Object info, CharSequence value) {
            ((AccessibilityNodeInfo) info).setClassName(value);
        }

        public final CharSequence c(Object info) {
            return ((AccessibilityNodeInfo) info).getClassName();
        }

        public final void b(Object info, CharSequence value) {
            ((AccessibilityNodeInfo) info).setContentDescription(value);
        }

        public final CharSequence d(Object info) {
            return ((AccessibilityNodeInfo) info).getContentDescription();
        }

        public final void a(Object info, View child) {
            ((AccessibilityNodeInfo) info).addChild(child);
        }

        public final void b(Object info, View parent) {
            ((AccessibilityNodeInfo) info).setParent(parent);
        }

        public final void c(Object info, View source) {
            ((AccessibilityNodeInfo) info).setSource(source);
        }

        public final void a(Object info, boolean clickable) {
            ((AccessibilityNodeInfo) info).setClickable(clickable);
        }

        public final boolean f(Object info) {
            return ((AccessibilityNodeInfo) info).isClickable();
        }

        public final void c(Object info, boolean focusable) {
            ((AccessibilityNodeInfo) info).setFocusable(focusable);
        }

        public final boolean h(Object info) {
            return ((AccessibilityNodeInfo) info).isFocusable();
        }

        public final void d(Object info, boolean focused) {
            ((AccessibilityNodeInfo) info).setFocused(focused);
        }

        public final boolean i(Object info) {
            return ((AccessibilityNodeInfo) info).isFocused();
        }

        public final void e(Object info, boolean longClickable) {
            ((AccessibilityNodeInfo) info).setLongClickable(longClickable);
        }

        public final boolean j(Object info) {
            return ((AccessibilityNodeInfo) info).isLongClickable();
        }

        public final void b(Object info, boolean enabled) {
            ((AccessibilityNodeInfo) info).setEnabled(enabled);
        }

        public final boolean g(Object info) {
            return ((AccessibilityNodeInfo) info).isEnabled();
        }

        public final void g(Object info, boolean selected) {
            ((AccessibilityNodeInfo) info).setSelected(selected);
        }

        public final boolean k(Object info) {
            return ((AccessibilityNodeInfo) info).isSelected();
        }

        public final void f(Object info, boolean scrollable) {
            ((AccessibilityNodeInfo) info).setScrollable(scrollable);
        }

        /**
         * Returns the node to the platform pool; the wrapped object must not be used after this
         * call.
         */
        public final void l(Object info) {
            ((AccessibilityNodeInfo) info).recycle();
        }
    }

    /**
     * Operations on a platform AccessibilityNodeInfo passed as an Object.
     */
    interface b {
        void a(Object obj, int i);

        void a(Object obj, View view);

        Object a(Object obj);

        int b(Object obj);

        CharSequence c(Object obj);

        CharSequence d(Object obj);

        void a(Object obj, Rect rect);

        void b(Object obj, Rect rect);

        CharSequence e(Object obj);

        boolean n(Object obj);

        boolean f(Object obj);

        boolean g(Object obj);

        boolean h(Object obj);

        boolean i(Object obj);

        boolean j(Object obj);

        boolean k(Object obj);

        boolean m(Object obj);

        Object a();

        void l(Object obj);

        void i(Object obj, boolean z);

        void c(Object obj, Rect rect);

        void d(Object obj, Rect rect);

        void a(Object obj, CharSequence charSequence);

        void a(Object obj, boolean z);

        void b(Object obj, CharSequence charSequence);

        void b(Object obj, boolean z);

        void c(Object obj, boolean z);

        void d(Object obj, boolean z);

        void e(Object obj, boolean z);

        void c(Object obj, CharSequence charSequence);

        void b(Object obj, View view);

        void f(Object obj, boolean z);

        void g(Object obj, boolean z);

        void c(Object obj, View view);

        void h(Object obj, boolean z);
    }

    /**
     * Adds the visibility and accessibility focus calls available from API 16.
     */
    static final class c extends a_2 {

        /**
         * Chosen on SDK 16 and above; it inherits every SDK 14 delegate from a_2 and supplies the
         * four visibility and focus methods that a_2 leaves to d.
         */
        c() {
        }

        @Override
        public final boolean n(Object info) {
            return ((AccessibilityNodeInfo) info).isAccessibilityFocused();
        }

        @Override
        public final boolean m(Object info) {
            return ((AccessibilityNodeInfo) info).isVisibleToUser();
        }

        @Override
        public final void i(Object info, boolean value) {
            ((AccessibilityNodeInfo) info).setAccessibilityFocused(value);
        }

        @Override
        public final void h(Object info, boolean value) {
            ((AccessibilityNodeInfo) info).setVisibleToUser(value);

        }
    }

    static {
        // Checks the highest level first: c extends a_2, so testing 14 first would give SDK 16
        // devices the helper without visibility and focus support.
        if (Build.VERSION.SDK_INT >= 16) {
            a = new c();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new a_2();
        } else {
            a = new d();
        }
    }

    /**
     * Stores the reference without copying, so the wrapper shares the caller's node, and recycling
     * through o() affects the caller's object too.
     */
    public a(Object info) {
        this.b = info;
    }

    /**
     * Copies the node held by other through the helper. On SDK 12, d.a(Object) returns null and so
     * does this method. On SDK 14 and up it returns a wrapper around a fresh pooled copy that
     * other does not share.
     */
    public static a a(a other) {
        return a(a.a(other.b));
    }

    /**
     * Turns a null helper result into a null wrapper, so callers of a(a) and b() must check for
     * null.
     */
    private static a a(Object info) {
        if (info != null) {
            return new a(info);
        }
        return null;
    }

    /**
     * Wraps a newly obtained empty node, or returns null below SDK 14.
     */
    public static a b() {
        return a(a.a());
    }

    /**
     * Returns the wrapped node as stored, without copying.
     */
    public final Object a() {
        return this.b;
    }

    /**
     * Adds one action to the node's action bitmask; c() reads the whole mask back.
     */
    public final void a(int action) {
        a.a(this.b, action);
    }

    public final int c() {
        return a.b(this.b);
    }

    /**
     * a(Rect) and c(Rect) read parent-relative and screen bounds into the given Rect, while
     * b(Rect) and d(Rect) set them.
     */
    public final void a(Rect outBounds) {
        a.a(this.b, outBounds);
    }

    public final void b(Rect bounds) {
        a.c(this.b, bounds);
    }

    public final void c(Rect outBounds) {
        a.b(this.b, outBounds);
    }

    public final void d(Rect bounds) {
        a.d(this.b, bounds);
    }

    /**
     * Sets the package name, read back by l(); wrapper and helper letters differ, so
     * a(CharSequence) maps to the helper's c and b(CharSequence) to its a.
     */
    public final void a(CharSequence value) {
        a.c(this.b, value);
    }

    public final CharSequence l() {
        return a.e(this.b);
    }

    /**
     * Sets the class name, read back by m().
     */
    public final void b(CharSequence value) {
        a.a(this.b, value);
    }

    public final CharSequence m() {
        return a.c(this.b);
    }

    /**
     * Sets the content description, read back by n().
     */
    public final void c(CharSequence value) {
        a.b(this.b, value);
    }

    public final CharSequence n() {
        return a.d(this.b);
    }

    /**
     * b(View) adds a child, c(View) sets the parent and a(View) sets the source view.
     */
    public final void b(View child) {
        a.a(this.b, child);
    }

    public final void c(View parent) {
        a.b(this.b, parent);
    }

    public final void a(View source) {
        a.c(this.b, source);
    }

    /**
     * Clickable flag, read back by i(); below SDK 14 the setter is ignored and the getter returns
     * false.
     */
    public final void f(boolean clickable) {
        a.a(this.b, clickable);
    }

    public final boolean i() {
        return a.f(this.b);
    }

    /**
     * Focusable flag, read back by d().
     */
    public final void a(boolean focusable) {
        a.c(this.b, focusable);
    }

    public final boolean d() {
        return a.h(this.b);
    }

    /**
     * Focused state, read back by e().
     */
    public final void b(boolean focused) {
        a.d(this.b, focused);
    }

    public final boolean e() {
        return a.i(this.b);
    }

    /**
     * Long-clickable flag, read back by j().
     */
    public final void g(boolean longClickable) {
        a.e(this.b, longClickable);
    }

    public final boolean j() {
        return a.j(this.b);
    }

    /**
     * Enabled flag, read back by k().
     */
    public final void h(boolean enabled) {
        a.b(this.b, enabled);
    }

    public final boolean k() {
        return a.g(this.b);
    }

    /**
     * Selected flag, read back by h().
     */
    public final void e(boolean selected) {
        a.g(this.b, selected);
    }

    public final boolean h() {
        return a.k(this.b);
    }

    /**
     * Sets scrollable; no method of this class reads it back.
     */
    public final void i(boolean scrollable) {
        a.f(this.b, scrollable);
    }

    /**
     * Visible-to-user flag, read back by f(); the pair takes effect only on SDK 16 and above, and
     * below that f() returns false.
     */
    public final void c(boolean value) {
        a.h(this.b, value);
    }

    public final boolean f() {
        return a.m(this.b);
    }

    /**
     * Accessibility-focused flag, read back by g(); like the visibility pair, it works only on SDK
     * 16 and above.
     */
    public final void d(boolean value) {
        a.i(this.b, value);
    }

    public final boolean g() {
        return a.n(this.b);
    }

    /**
     * Recycles the wrapped node through the helper; the wrapper keeps its reference, so none of
     * its node methods may be used afterwards.
     */
    public final void o() {
        a.l(this.b);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes the wrapped node so equal wrappers hash alike; a wrapper around null hashes to 0.
        return this.b == null ? 0 : this.b.hashCode();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because a is final, this exact-class check only rejects objects of other types.
        if (getClass() != obj.getClass()) {
            return false;
        }
        a other = (a) obj;
        // Equality follows the wrapped node: two wrappers around equal nodes, or both around null,
        // are equal.
        if (this.b == null) {
            if (other.b != null) {
                return false;
            }
            return true;
        } else if (!this.b.equals(other.b)) {
            return false;
        } else {
            return true;
        }
    }
}
