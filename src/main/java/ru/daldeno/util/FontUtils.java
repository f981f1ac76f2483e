/*
 * Loads the app's bundled font faces from assets once, caches them in a static map, and applies
 * them to views. getFont maps a Definitions.FONT_* code to a cached Typeface, filling the cache on
 * first use; the two setFont overloads walk a view tree and hand that Typeface to each TextView
 * they reach. getSpannableTextWithHeader builds a string whose leading header part is tinted with
 * a resource color.
 */
package ru.daldeno.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;

public class FontUtils {

    /**
     * Static cache keyed by the font file name from string resources; it outlives any single
     * Context and is filled all at once, so it is either empty or holds all eight faces.
     */
    private static HashMap<String, Typeface> typeFace = new HashMap<>();

    public static Typeface getFont(Context _context, int _font)
    {
        // The emptiness check makes the load happen only on the first call; each entry reads the
        // asset at "fonts/" plus the same resource string used as its key.
        if (typeFace.isEmpty()) {
            typeFace.put(_context.getString(R.string.font_roboto_regular), Typeface.createFromAsset(_context.getAssets(), "fonts/" + _context.getString(R.string.font_roboto_regular)));
            typeFace.put(_context.getString(R.string.font_roboto_bold), Typeface.createFromAsset(_context.getAssets(), "fonts/" + _context.getString(R.string.font_roboto_bold)));
            typeFace.put(_context.getString(R.string.font_roboto_italic), Typeface.createFromAsset(_context.getAssets(), "fonts/" + _context.getString(R.string.font_roboto_italic)));
            typeFace.put(_context.getString(R.string.font_roboto_bold_italic), Typeface.createFromAsset(_context.getAssets(), "fonts/" + _context.getString(R.string.font_roboto_bold_italic)));
            typeFace.put(_context.getString(R.string.font_roboto_light), Typeface.createFromAsset(_context.getAssets(), "fonts/" + _context.getString(R.string.font_roboto_light)));
            typeFace.put(_context.getString(R.string.font_roboto_condensed_light), Typeface.createFromAsset(_context.getAssets(), "fonts/" + _context.getString(R.string.font_roboto_condensed_light)));
            typeFace.put(_context.getString(R.string.font_roboto_medium), Typeface.createFromAsset(_context.getAssets(), "fonts/" + _context.getString(R.string.font_roboto_medium)));
            typeFace.put(_context.getString(R.string.font_roboto_thin), Typeface.createFromAsset(_context.getAssets(), "fonts/" + _context.getString(R.string.font_roboto_thin)));
        }
        Typeface font;
        // Keys are rebuilt with getString on each call so they match the names used when filling
        // the map. Example: FONT_BOLD (5) selects the bold face; an unknown code such as 42 lands
        // in default and returns condensed light.
        switch( _font ) {
            case Definitions.FONT_MEDIUM:
                font = typeFace.get(_context.getString(R.string.font_roboto_medium));
                break;
            case Definitions.FONT_REGULAR:
                font = typeFace.get(_context.getString(R.string.font_roboto_regular));
                break;
            case Definitions.FONT_BOLD:
                font = typeFace.get(_context.getString(R.string.font_roboto_bold));
                break;
            case Definitions.FONT_BOLD_ITALIC:
                font = typeFace.get(_context.getString(R.string.font_roboto_bold_italic));
                break;
            case Definitions.FONT_ITALIC:
                font = typeFace.get(_context.getString(R.string.font_roboto_italic));
                break;
            case Definitions.FONT_LIGHT:
                font = typeFace.get(_context.getString(R.string.font_roboto_light));
                break;
            case Definitions.FONT_CONDENSED:
                font = typeFace.get(_context.getString(R.string.font_roboto_condensed_light));
                break;
            case Definitions.FONT_THIN:
                font = typeFace.get(_context.getString(R.string.font_roboto_thin));
                break;
            default:
                font = typeFace.get(_context.getString(R.string.font_roboto_condensed_light));
                break;
        }
        return font;
    }



    /**
     * A ViewGroup forwards to each child, a TextView (and so any subclass such as Button or
     * EditText) gets the condensed light face, and other views and null are left untouched.
     */
    public static void setFont(View _v)
    {
        if( _v != null ) {
            if (_v instanceof ViewGroup) {
                ViewGroup root = (ViewGroup) _v;

                for (int i = 0; i < root.getChildCount(); i++) {
                    View v = root.getChildAt(i);
                    setFont(v);
                }
            } else if (_v instanceof TextView) {
                TextView textView = (TextView) _v;
                textView.setTypeface(getFont(_v.getContext(), Definitions.FONT_CONDENSED));
            }
        }
    }

    /**
     * Same traversal as setFont(View), but every TextView gets the face chosen by _font, passed
     * unchanged down the recursion.
     */
    public static void setFont(View _v, int _font)
    {
        if( _v != null ) {
            if (_v instanceof ViewGroup) {
                ViewGroup root = (ViewGroup) _v;

                for (int i = 0; i < root.getChildCount(); i++) {
                    View v = root.getChildAt(i);
                    setFont(v, _font);
                }
            } else if (_v instanceof TextView) {
                TextView textView = (TextView) _v;
                textView.setTypeface(getFont(_v.getContext(), _font));
            }
        }
    }

    public static Spannable getSpannableTextWithHeader(String _header, String _text) {
        Spannable text = new SpannableString(_header + _text);
        // Only the range 0 to _header.length() is tinted; e.g. header "Tags: " (6 chars) colors
        // indices 0 to 5. The exclusive-exclusive flag keeps the span from growing when text is
        // inserted at its edges, and the color comes from the application instance, so no Context
        // argument is needed.
        text.setSpan(new ForegroundColorSpan( KrvdApplication.getInstance().getResources().getColor( R.color.colorMisterDivider ) ), 0, _header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

}
