/*
 * Binds six views of the upload screen to fields of an UploadActivity: a container, a text field,
 * three image buttons and the attachment list. unbind sets them back to null and may run only
 * once.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UploadActivity_ViewBinding implements Unbinder {
  private UploadActivity target;

  public UploadActivity_ViewBinding(UploadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UploadActivity_ViewBinding(UploadActivity target, View source) {
    this.target = target;

    // The ViewGroup type accepts any layout class under this id. Each lookup throws if its id is
    // missing or its view is not of the given class.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.filesToUpload = Utils.findRequiredViewAsType(source, R.id.filesToUpload, "field 'filesToUpload'", EditText.class);
    target.mpickFile = Utils.findRequiredViewAsType(source, R.id.pickFile, "field 'mpickFile'", ImageButton.class);
    target.mtakePhoto = Utils.findRequiredViewAsType(source, R.id.takePhoto, "field 'mtakePhoto'", ImageButton.class);
    target.mmakeMovie = Utils.findRequiredViewAsType(source, R.id.makeMovie, "field 'mmakeMovie'", ImageButton.class);
    target.mAttachmentsPanel = Utils.findRequiredViewAsType(source, R.id.attachmentsPanel, "field 'mAttachmentsPanel'", ListView.class);
  }

  @Override
  public void unbind() {
    UploadActivity target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.filesToUpload = null;
    target.mpickFile = null;
    target.mtakePhoto = null;
    target.mmakeMovie = null;
    target.mAttachmentsPanel = null;
  }
}
