/*
 * Lets the user pick a picture from the gallery or the camera, previews it, and prints it on a TSC
 * label printer. Results come back through onActivityResult, keyed by request code, and land in
 * labelBitmap; the dither switch sets the dithering flag. printImage requires an image and a
 * connected port, then gives the printer binder a supplier that builds the command list: size, gap
 * or black line, clear, bitmap, print. The label size string is taken from
 * LabelPrintActivity.labelSize when the views are bound. photoUri survives activity recreation
 * through the saved-state bundle, so a full-size camera result can still be read.
 */
package com.pelveZa.printer.views.LabelPrint.tsc;

import printer.portselect.PortSelectFragment;
import callback.CommandSupplier;
import callback.PrintCallback;
import command.TscCommands;
import commands.TscImageOptions;
import util.BitmapUtil;
import util.FilePathUtil;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TscImageActivity extends AppCompatActivity {
    private Uri photoUri;
    private Bitmap labelBitmap;
    /**
     * Holds "W*H" as read from LabelPrintActivity.labelSize in bindViews; printImage splits it
     * again at print time.
     */
    private String labelSize = "";
    /**
     * False selects Threshold mode in printImage; the switch sets it to true for Dithering.
     */
    private boolean dithering = false;

    private TopBar topBar;
    private Switch ditherSwitch;
    private Button galleryButton, cameraButton, printButton;
    private ImageView previewView;


    private void setListeners() {
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {
                // The top bar's right button and the print button do the same thing.
                printImage();
            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });


        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printImage();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes a full-size pic.jpg beside the app's external files folder,
                // through the app's file provider. onActivityResult reads the file back through
                // photoUri when the result carries no data.
                File filesDir = getExternalFilesDir(null);
                String parentDir = filesDir.getParent();
                File outputImage = new File(parentDir, "pic.jpg");
                // A file: Uri is kept so that onActivityResult can pass getPath() straight to
                // decodeFile. The camera itself receives the provider Uri built on the next line.
                photoUri = Uri.fromFile(outputImage);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtil.getFileUri(TscImageActivity.this, outputImage));
                startActivityForResult(intent, 100);
            }
        });

        // Request code 101 routes the result to the path-resolving branch of onActivityResult.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 101);
            }
        });

        ditherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                dithering = isChecked;
            }
        });
    }

    /**
     * Scales both sides by sqrt(maxSize / pixels) so that the area drops to about maxSize while
     * the aspect ratio is kept. For example, 800x600 = 480000 pixels with maxSize 40000 gives
     * scale 0.2887, or about 231x173. An image already at or under maxSize is returned as the same
     * object.
     */
    private Bitmap scaleBitmap(Bitmap source, int maxSize) {
        int width = source.getWidth();
        int height = source.getHeight();
        int total = width * height;
        if (total <= maxSize) return source;
        float scale = (float) Math.sqrt((float) maxSize / total);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    private void printImage() {
        if (labelBitmap == null) {
            Toast.makeText(getApplicationContext(), R.string.cannotNull, Toast.LENGTH_SHORT).show();
            return;
        }
        // Relies on the static connected flag from the port selection screen; no connection
        // attempt is made here.
        if (PortSelectFragment.connected) {
            MyApplication.printerBinder.sendCommands(new PrintCallback() {
                @Override
                public void onFailure() {
                    Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(getApplicationContext(), "Send Data Successed!", Toast.LENGTH_SHORT).show();
                }
            }, new CommandSupplier() {
                @Override
                public List buildCommands() {
                    List<byte[]> dataToSend = new ArrayList<>();

                    // 设置标签尺寸
                    dataToSend.add(TscCommands.size(Double.parseDouble(labelSize.split("[*]")[0]), Double.parseDouble(labelSize.split("[*]")[1])));

                    // 设置间隙（Gap）
                    if (LabelPrintActivity.labelSize.isBlackLine())
                        dataToSend.add(TscCommands.blackLine(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset()));
                    else
                        dataToSend.add(TscCommands.gap(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset()));

                    // 清空缓冲区
                    dataToSend.add(TscCommands.clear());


                    TscImageOptions.DitherMode mode = dithering ? TscImageOptions.DitherMode.Dithering : TscImageOptions.DitherMode.Threshold;

                    // 绘制图片
                    dataToSend.add(TscCommands.bitmap(10, 10, 0, scaleBitmap(labelBitmap, 200 * 200), mode));

                    // 打印
                    dataToSend.add(TscCommands.print(LabelPrintActivity.labelSize.getCopies()));

                    // 返回编码后的指令数据
                    return dataToSend;
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews() {
        TextView labelSizeView = findViewById(R.id.label_size);
        // A snapshot: a later change to LabelPrintActivity.labelSize is not seen until the
        // activity is recreated.
        labelSize = LabelPrintActivity.labelSize.getSize();
        labelSizeView.setText("Label Size:" + labelSize);

        ditherSwitch = findViewById(R.id.dither_switch);
        topBar = findViewById(R.id.topBar);
        galleryButton = findViewById(R.id.gallery_btn);
        cameraButton = findViewById(R.id.camera_btn);
        printButton = findViewById(R.id.print_btn);
        previewView = findViewById(R.id.image_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery Uri is turned into a file path and decoded at full size; scaling waits until
        // print time.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String imagePath = FilePathUtil.getPath(getApplicationContext(), uri);
            labelBitmap = BitmapFactory.decodeFile(imagePath);
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // This branch reads the MediaStore DATA column of the returned Uri to get a file
                // path.
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                labelBitmap = BitmapFactory.decodeFile(imagePath);
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // With EXTRA_OUTPUT set, the camera writes the file and returns no data, so the photo
            // is read from photoUri in two passes: bounds only first, then a subsampled decode.
            if (data == null) {
                int width = previewView.getWidth();
                int height = previewView.getHeight();
                BitmapFactory.Options bitmapConfigs = new BitmapFactory.Options();
                bitmapConfigs.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoUri.getPath(), bitmapConfigs);
                int photoWidth = bitmapConfigs.outWidth;
                int photoHeight = bitmapConfigs.outHeight;
                // Integer division: a 4000x3000 photo in an 800x600 preview gives min(5, 5) = 5.
                // BitmapFactory treats inSampleSize as a power of two, so this becomes 4, giving
                // 1000x750.
                int scaleFactor = Math.min(photoWidth / width, photoHeight / height);
                bitmapConfigs.inJustDecodeBounds = false;
                bitmapConfigs.inSampleSize = scaleFactor;
                labelBitmap = BitmapFactory.decodeFile(photoUri.getPath(), bitmapConfigs);
            } else if (data.hasExtra("data")) {
                labelBitmap = (Bitmap) data.getParcelableExtra("data");
            }
        }
        // A cancelled or empty result leaves the earlier bitmap in place, and the preview shows it
        // again.
        if (labelBitmap != null) {
            previewView.setImageBitmap(labelBitmap);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run while this activity is destroyed; onCreate restores the Uri so
        // the request-100 branch can still find the file.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsc_img);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // Views must be found before setListeners attaches handlers to them.
        bindViews();
        setListeners();
    }
}
