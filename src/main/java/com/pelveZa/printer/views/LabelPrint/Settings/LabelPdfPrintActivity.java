/*
 * Previews a PDF as one bitmap per page, or a text file drawn as a single bitmap when modeSwitch
 * is on, and prints pages to a connected printer as TSC label commands. A file arrives either
 * through a share or view intent in onCreate or through the picker result in onActivityResult. For
 * an intent, getFilePathFromUri resolves the path and copies the content into the external cache
 * when the provider has no data column. bitmaps, pageCount and currentIndex are set together on
 * each load and drive both paging and printing. In text mode printBitmap ignores its argument,
 * reads and draws filePath again, and sends the result as one image followed by feedAndCut.
 */
package com.pelveZa.printer.views.LabelPrint.Settings;

import util.BitmapUtil;
import utils.FileUtils;
import app.util.JsonHelper;

import model.LabelSettings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.label.ui.ImageUtils;

import application.MyApplication;

import com.pelveZa.printer.views.CustomView.BaseAndPermission;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.ThermalPrint.ItemPdfPdfactivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import printer.portselect.PortSelectFragment;

import callback.CommandSupplier;
import callback.PrintCallback;

import commands.ImageCommands;
import command.TscCommands;
import commands.TscImageOptions;

public class LabelPdfPrintActivity extends BaseAndPermission implements View.OnClickListener {
	private ButtonBgUi printAllButton,settingsButton,printCurrentButton;
	private ButtonBgUi prevButton;
	private ButtonBgUi nextButton,openFileButton;
	private TextView pageIndicator;
	private ImageView previewImage;
	/**
	 * Page bitmaps of the loaded file; null until a load, so paging and printing check pageCount >
	 * 0 before reading it.
	 */
	private ArrayList bitmaps;
	/**
	 * -1 until a load sets it to 0; after paging it stays within 0..pageCount, where pageCount
	 * means one past the last page.
	 */
	private int currentIndex = -1;
	private int pageCount = -1;
	private Switch modeSwitch;
	private TopBar topBar;



	private String defaultPackage="com.printer.demo.ui";
	private String filePath =null;

	/**
	 * Writes the stream to the external cache under the last segment of name, so "a/b/doc.pdf"
	 * becomes "doc.pdf". A null stream returns null, a name of "", "." or ".." throws, and an
	 * existing file of that name is replaced.
	 */
	private static File copyToCacheFile(Context context, InputStream inputstream, String name) throws IOException {
		if (inputstream != null) {
			byte[] buffer = new byte[8192];
			String fileName = new File(name).getName();
			if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
				throw new IOException("Invalid file name: " + name);
			}
			File cacheFile = new File(context.getExternalCacheDir(), fileName);
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(cacheFile);
			int len;
			while ((len = inputstream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return cacheFile;
		} else {
			return null;
		}
	}

	/**
	 * Returns the provider's data column when it exists; otherwise copies the content to the cache
	 * under its display name. Returns null for a null URI, a null or empty cursor, or a failed
	 * copy.
	 */
	private static String getFilePathFromUri(Context context, Uri fileUri) {
		if (fileUri == null) {
			return null;
		}
		String path = null;
		String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME};
		Cursor cursor = context.getContentResolver().query(fileUri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				if (columnIndex > -1) {
					path = cursor.getString(columnIndex);
				} else {
					// Runs only when the data column is absent, using the display name as the
					// cache file name.
					path = copyUriToFile(context, fileUri, cursor.getString(
                        (cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))));
				}
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Only URIs with an authority are copied. Any exception yields null, including the one raised
	 * when a null stream gives a null file.
	 */
	private static String copyUriToFile(Context context, Uri uri, String fileName) {
		String path = null;
		if (uri.getAuthority() != null) {
			InputStream is = null;
			try {
				is = context.getContentResolver().openInputStream(uri);
				File file = copyToCacheFile(context, is, fileName);
				path = file.getPath();

			} catch (Exception ignored) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}

			}
		}
		return path;
	}

	/**
	 * Sends one fixed byte sequence as a single command after a text-mode print succeeds; both
	 * outcomes are ignored.
	 */
	private void feedAndCut(){

		MyApplication.printerBinder.sendCommands(new PrintCallback() {
			@Override
			public void onFailure() {
			}
			@Override
			public void onSuccess() {

			}
		}, new CommandSupplier() {
			@Override
			public List buildCommands() {
				List commands = new ArrayList<>();
				commands.add(new byte[] {0x1d, 0x56, 0x42, 0x00, 0x0a,0x0a,0x00});
				return commands;
			}
		});

	}

	private void printBitmap( Bitmap bmp)   {

		final Bitmap bitmap = bmp;

		// Text mode reprints the whole file from filePath instead of using bmp.
		if(modeSwitch.isChecked()){
			String text = FileUtils.readFile(getApplicationContext(), filePath);
			String value = JsonHelper.decode(text);
		    // Size 8 is the text size passed to TextView.setTextSize; the text is drawn 576 px
		    // wide, and 576 is also the width given to the image command.
		    final Bitmap newBmp=renderTextToBitmap(value, Gravity.LEFT, 8,this);
			// Returns without any message when no printer is connected; the PDF path below does
			// the same.
			if(!PortSelectFragment.connected)return ;
			MyApplication.printerBinder.sendCommands(new PrintCallback() {
				@Override
				public void onFailure() {
				}
				@Override
				public void onSuccess() {
					feedAndCut();
				}
			}, new CommandSupplier() {
				@Override
				public List buildCommands() {
					List commands = new ArrayList<>();
					commands.add(ImageCommands.reset());
					TscImageOptions.DitherMode ditherMode = TscImageOptions.DitherMode.Dithering;
					commands.add(ImageCommands.image(0, newBmp, ditherMode, TscImageOptions.Alignment.Center, 576));
					return commands;
				}
			});
			 return;
		}

		// Only the PDF path reports a missing page with a toast.
		if(bmp==null) {
			Toast.makeText(getApplicationContext(), 2131820765, Toast.LENGTH_SHORT).show();
			return ;
		}

		LabelSettings labelSettings=new LabelSettings(FileUtils.readSettings(getApplicationContext()));
		// Defaults are a 100 x 180 mm label and a 3 mm gap; the gap is read with a stored height.
		double width =100;
		if(labelSettings.width>0){
			width = labelSettings.width;
		}

		double height =180;
		// Density and speed are sent exactly as stored, with no defaults applied.
		int density = labelSettings.density;
		int speed = labelSettings.speed;
		double gap = 3;
		if(labelSettings.height>0){
			height = labelSettings.height;
			gap = labelSettings.gap;
		}

		if(!PortSelectFragment.connected)return ;

		// Final copies let the anonymous command supplier read these values.
		final double labelWidth=width;
		final double labelHeight=height;
		final int densityValue = density;
		final int speedValue = speed;
		final double gapValue = gap;
		MyApplication.printerBinder.sendCommands(new PrintCallback() {
			@Override
			public void onFailure() {
				Toast.makeText(LabelPdfPrintActivity.this, 2131820616, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
				Toast.makeText(LabelPdfPrintActivity.this, 2131820617, Toast.LENGTH_SHORT).show();
			}
		}, new CommandSupplier() {
			@Override
			public List buildCommands() {
				List commands = new ArrayList<>();
				// Keeps the page's aspect ratio at the label width. For example, a 100 mm label
				// and an 800 x 1200 px page give 150 mm. labelHeight is only logged, never sent.
				double pHeight = (labelWidth*bitmap.getHeight())/bitmap.getWidth();// mm
				System.out.println(labelWidth);
				System.out.println(labelHeight);
				commands.add(TscCommands.size(labelWidth, pHeight));
				commands.add(TscCommands.gap(gapValue, 0));// size gap
				System.out.println("浓度+"+densityValue);
				System.out.println("速率+"+speedValue);
				commands.add(TscCommands.density(densityValue));// density
				commands.add(TscCommands.speed(speedValue));// speed
				commands.add(TscCommands.clear());
				TscImageOptions.DitherMode ditherMode = TscImageOptions.DitherMode.Dithering;
				double dotsPerMm = 8;
            // At 8 dots per mm, 100 x 150 mm scales to 800 x 1200 dots.
            Bitmap newBmp = BitmapUtil.scaleBitmap(bitmap, (int) (labelWidth * dotsPerMm), (int) (pHeight * dotsPerMm));		
				byte[] printBytes = ImageUtils.toPrinterBitmapBytes(0, 0, 0, newBmp);
				// split the image data into blocks of at most 20000 bytes
				if(PortSelectFragment.selectedDeviceName != ""){
					int count = printBytes.length;
					int max = 20000;
					// For example, 45000 bytes give forCount 2, then two 20000-byte chunks and a
					// 5000-byte tail. 40000 bytes give two chunks and a zero-length tail.
					int forCount = count / max;
					for(int i = 0; i < forCount + 1; i++){
						if(i < forCount){
							byte[] chunk = new byte[max];
							System.arraycopy(printBytes, i * max,chunk , 0,  max);
							commands.add(chunk);
						}else{
							byte[] tail = new byte[count % max];
							System.arraycopy(printBytes, i * max,tail , 0,  count % max);
							commands.add(tail);
						}
					}
				}else{
				    commands.add(printBytes);
				}
				// Prints one copy of the image buffer built above.
				commands.add(TscCommands.print(1));
				return commands;
			}
		});

	}

	/**
	 * An index outside the list is ignored and the current image stays, so index pageCount, set by
	 * next, keeps the last page on screen.
	 */
	private void showPage(int i){
		if(bitmaps.size()>0&&i<bitmaps.size()&&i>=0){
			previewImage.setImageBitmap((Bitmap) bitmaps.get(i));
		}
	}

    /**
     * 将textview的文字转换成bitmap
     * @param text
     * @param gravity
     * @param textSize
     * @param context
     * 上下文环境
     * @return
     * 返回的bitmap位图对象
     */

	public Bitmap renderTextToBitmap(String text, final int gravity,float textSize, Context context) {

      final TextView inTextView = new TextView(context);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      inTextView.setLayoutParams(layoutParams);  
      inTextView.setTextSize(textSize);//设置字体大小
      inTextView.setGravity(gravity);//设置对齐方式
      inTextView.setBackgroundColor(Color.WHITE);//给textview设置底色
      inTextView.setTextColor(Color.BLACK);//设置字体颜色,这里要选择一个跟底色不一样的颜色，否则测试不出效果
      inTextView.setSingleLine(false);//设置单行还是多行
      inTextView.setLineSpacing(10.0f, 1.0f);
      inTextView.setText(text);//设置输入到textview的文字
      inTextView.setWidth(576);//确定textview的宽度

    
      inTextView.setDrawingCacheEnabled(true);
      inTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      inTextView.layout(0, 0,
            inTextView.getMeasuredWidth(),
            inTextView.getMeasuredHeight());
      inTextView.buildDrawingCache();
      return inTextView.getDrawingCache();
 }


	/**
	 * Always loads the file as a PDF, whatever the switch says. A null path, such as an unresolved
	 * URI, shows the placeholder image.
	 */
	public void loadFile(final String path){
			filePath=path;
			if(path==null) {
				previewImage.setImageResource(2131230937);

			}else {
				bitmaps = BitmapUtil.loadPdfPages(new File(path),getApplicationContext());
				pageCount=bitmaps.size();
				currentIndex=0;
				showPage(currentIndex);
				// The int addition runs first, so index 0 of 5 pages shows "1/5".
				pageIndicator.setText(currentIndex + 1 + "/" + pageCount);
			}
	}

	 /**
	  * Takes the path from the "data_return" extra for any request code; super is called only on
	  * RESULT_OK.
	  */
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(resultCode==RESULT_OK) {
			 filePath=data.getStringExtra("data_return");
			 if(filePath==null) {
				 previewImage.setImageResource(2131230937);
			 }else {
				 if (modeSwitch.isChecked()) {
					 bitmaps = new ArrayList();
					 // Text mode wraps the single drawn bitmap in a list, so pageCount becomes 1.
					 bitmaps.add(renderTextToBitmap(JsonHelper.decode(FileUtils.readFile(this, filePath)), Gravity.LEFT, 8, this));
				 } else
				 bitmaps = BitmapUtil.loadPdfPages(new File(filePath),getApplicationContext());
				 pageCount=bitmaps.size();
				 currentIndex=0;
				 showPage(currentIndex);
				 pageIndicator.setText(currentIndex + 1 + "/" + pageCount);
			 }
			 super.onActivityResult(requestCode,resultCode,data);
		 }
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == 2131361992) {

			 // Before any load pageCount is -1, so the loop does not run.
			 new Thread() {
				@Override
				public void run() {
					// Loops off the UI thread, with the loop index kept in a field; each page is
					// printed on the UI thread. Pages are skipped while disconnected.
					for (printingIndex = 0; printingIndex < pageCount; printingIndex++) {
					   if(PortSelectFragment.connected) {
						   Bitmap b = (Bitmap) bitmaps.get(printingIndex);
						   // b is a per-iteration local, so each posted print gets its own page
						   // even though printingIndex keeps advancing.
						   runOnUiThread(() -> printBitmap(b));
					   }

					}
				}
			}.start();

		} else if (id == 2131361991) {
			if(pageCount>0){

				// Clamps at the first page and shows "1/N".
				currentIndex-=1;
				if(currentIndex<=0){
					currentIndex=0;
					showPage(currentIndex);
					pageIndicator.setText("1/" + pageCount);
				}else{
					showPage(currentIndex);
					pageIndicator.setText(currentIndex + 1 + "/" + pageCount);
				}
			}


		} else if (id == 2131361986) {
			if(pageCount>0){
				// Clamps at pageCount, one past the last page; showPage ignores that index and the
				// indicator reads "N/N".
				currentIndex+=1;
				if(currentIndex>=pageCount){
					currentIndex=pageCount;
					showPage(currentIndex);
					pageIndicator.setText(bitmaps.size() + "/" + pageCount);
				}else{
					showPage(currentIndex);
					pageIndicator.setText(currentIndex + 1 + "/" + pageCount);
				}
			}
		}  else if (id == 2131361993) {
			if(pageCount>0){
				// Brings the one-past-the-end index from next back to the last page before
				// printing.
				if(currentIndex>=pageCount)currentIndex=pageCount-1;
				if(currentIndex<=0)currentIndex=0;
				printBitmap((Bitmap) bitmaps.get(currentIndex));
			}


		} else if (id == 2131361999) {
			startActivity(new Intent(this, LabelServiceSet.class));


		}else if (id == 2131361980) {
			 Intent intent = new Intent(this, ItemPdfPdfactivity.class);
			 // The picker's result comes back through onActivityResult with request code 1.
			 intent.putExtra("fileType", modeSwitch.isChecked() ? "txt" : "pdf");
			 startActivityForResult(intent,1);
		 }

	}



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131558440);

		printAllButton = findViewById(2131361992);
		prevButton = findViewById(2131361991);
		nextButton = findViewById(2131361986);
		printCurrentButton = findViewById(2131361993);
		settingsButton = findViewById(2131361999);
		openFileButton = findViewById(2131361980);


		settingsButton.setOnClickListener(this);
		openFileButton.setOnClickListener(this);
		printAllButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		printCurrentButton.setOnClickListener(this);
		previewImage = findViewById(2131362252);
		pageIndicator = findViewById(2131362799);
		topBar=findViewById(2131362768);
		modeSwitch =findViewById(2131362463);

		// The granted callback does nothing, and onCreate goes on to load the file without waiting
		// for it.
		requestPermission(this, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		}, getString(2131820569), new BaseAndPermission.PermissionCallback() {
			@Override
			public void onGranted() {

			}
		});
		topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
			@Override
			public void onRightClick() {
			}

			@Override
			public void onLeftClick() {
				LabelPdfPrintActivity.this.finish();
			}
		});


		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Intent intent = getIntent();
		if (intent != null) {
			Uri fileUri;
			String action = intent.getAction();
			// SEND reads the URI from EXTRA_STREAM and VIEW from the data. Any other action, or a
			// missing URI, loads nothing and leaves the preview unchanged.
			if (Intent.ACTION_SEND.equals(action)) {
				fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (fileUri == null) {
					return;
				}
			} else if (Intent.ACTION_VIEW.equals(action)) {
				fileUri = intent.getData();
				if (fileUri == null) {
					return;
				}
			} else {
				return;
			}
			loadFile(getFilePathFromUri(this, fileUri));
		}
	}


	/**
	 * Loop counter shared with the print-all thread; it is reset to 0 each time that thread
	 * starts.
	 */
	int printingIndex = 0;

	@Override
	protected void onResume() {
		super.onResume();

	}




}
