package com.library.zts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The icon picker: a grid of the app's built-in images, or a picture from the gallery, handed
 * back as PNG bytes.
 */
public class ZTSIcon {

  /**
   * Base of activities that open an icon picker: a result of the picker's gallery request goes
   * to the picker. It sets no content view, so subclasses may still request window features.
   */
  public static class ZTSIconDialogActivity extends Activity {
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
      ZTSIconOptions open = ZTSIconOptions.open;
      if ( open != null && open.activity == this && open.onActivityResult( requestCode, resultCode, data ) )
        return;
      super.onActivityResult( requestCode, resultCode, data );
    }
  }

  /** Builds the picker's dialog on its activity. */
  public static class ZTSDialogMaster {
    final Activity activity;

    public ZTSDialogMaster( Activity a ) {
      activity = a;
    }

    Dialog build( int titleRes, View content, DialogInterface.OnClickListener onGallery ) {
      return new AlertDialog.Builder( activity ).setTitle( titleRes ).setView( content ).setNeutralButton( R.string.zts_from_gallery, onGallery ).setNegativeButton( R.string.ZTS_Cancel, null ).create();
    }
  }

  public static class ZTSIconOptions {
    /** Request code of the gallery pick. */
    static final int REQUEST_PICK_IMAGE = 20200;
    /** The picker whose dialog was built last; it takes the gallery result. */
    static ZTSIconOptions open;

    final ZTSDialogMaster master;
    final Activity activity;
    private OnDataLoadListener onDataLoad;
    private OnImageSelectedListener onImageSelected;

    public static interface OnDataLoadListener {
      /** The built-in images to offer. */
      public ZTSIconSelect.ZTSIconSelectImages[] onDataLoad();
    }

    public static interface OnImageSelectedListener {
      /** The chosen image as PNG bytes; resId is 0 for a gallery picture. */
      public void onImageSelected( byte[] imageBytes, int resId );
    }

    public ZTSIconOptions( ZTSDialogMaster m, Activity a ) {
      master = m;
      activity = a;
    }

    public void setOnDataLoadListener( OnDataLoadListener l ) {
      onDataLoad = l;
    }

    public void setOnImageSelectedListener( OnImageSelectedListener l ) {
      onImageSelected = l;
    }

    /** The grid of the built-in images; a tap picks one, "From gallery" asks the gallery. */
    public Dialog createDialog() {
      open = this;
      final ZTSIconSelect.ZTSIconSelectImages[] images = onDataLoad != null ? onDataLoad.onDataLoad() : new ZTSIconSelect.ZTSIconSelectImages[0];
      final int size = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 56, activity.getResources().getDisplayMetrics() );
      GridView grid = new GridView( activity );
      grid.setColumnWidth( size );
      grid.setNumColumns( GridView.AUTO_FIT );
      grid.setAdapter( new BaseAdapter() {
        @Override
        public int getCount() {
          return images.length;
        }

        @Override
        public Object getItem( int position ) {
          return images[position];
        }

        @Override
        public long getItemId( int position ) {
          return images[position].resId;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
          ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView( activity );
          iv.setLayoutParams( new GridView.LayoutParams( size, size ) );
          iv.setScaleType( ImageView.ScaleType.FIT_CENTER );
          iv.setImageResource( images[position].resId );
          return iv;
        }
      } );
      final Dialog dialog = master.build( R.string.zts_choose_icon, grid, new DialogInterface.OnClickListener() {
        @Override
        public void onClick( DialogInterface d, int which ) {
          Intent pick = new Intent( Intent.ACTION_GET_CONTENT );
          pick.setType( "image/*" );
          activity.startActivityForResult( pick, REQUEST_PICK_IMAGE );
        }
      } );
      grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
          int resId = images[position].resId;
          deliver( ZTSIconSelect.getImageBytesFromResult( activity, resId, null ), resId );
          dialog.dismiss();
        }
      } );
      return dialog;
    }

    /** Takes the gallery's answer to the picker's request; true when it was that request. */
    public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {
      if ( requestCode != REQUEST_PICK_IMAGE )
        return false;
      if ( open == this )
        open = null;
      if ( resultCode == Activity.RESULT_OK && data != null && data.getData() != null )
        deliver( ZTSIconSelect.getImageBytesFromResult( activity, 0, data ), 0 );
      return true;
    }

    private void deliver( byte[] bytes, int resId ) {
      if ( bytes != null && onImageSelected != null )
        onImageSelected.onImageSelected( bytes, resId );
    }
  }

  public static class ZTSIconSelect {
    /** One built-in image of the picker. */
    public static class ZTSIconSelectImages {
      final int resId;

      public ZTSIconSelectImages( int drawableResId ) {
        resId = drawableResId;
      }
    }

    /**
     * PNG bytes of the picture the result intent points to, scaled to the launcher's icon size;
     * without one, of the drawable resource. Null when it cannot be read.
     */
    public static byte[] getImageBytesFromResult( Context ctx, int resId, Intent data ) {
      if ( data == null || data.getData() == null )
        return ZTSPacket.imgHandle.convertToByteArray( ctx.getResources().getDrawable( resId ) );
      try {
        InputStream in = ctx.getContentResolver().openInputStream( data.getData() );
        Bitmap b;
        try {
          b = BitmapFactory.decodeStream( in );
        } finally {
          if ( in != null )
            in.close();
        }
        if ( b == null )
          return null;
        return ZTSPacket.imgHandle.convertToByteArray( ZTSPacket.imgHandle.getScaledImage( b, ZTSPacket.imgHandle.getProperShortcutImageSize( ctx ) ) );
      } catch ( IOException e ) {
        ZTSPacket.log( "getImageBytesFromResult", String.valueOf( e ) );
        return null;
      } catch ( SecurityException e ) {
        ZTSPacket.log( "getImageBytesFromResult", String.valueOf( e ) );
        return null;
      }
    }
  }

  /** Dialog types of the library. */
  public static class ZTSDialog {
    /** Answer of a text-input dialog: the text and the button pressed. */
    public static interface OnOkClickListener extends java.io.Serializable {
      public void onClick( CharSequence text, DialogInterface dialog, int which );
    }
  }
}
