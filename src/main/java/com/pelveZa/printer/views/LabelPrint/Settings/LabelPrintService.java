/*
 * Exposes one label printer to the Android print framework and prints queued jobs by turning each
 * document into page bitmaps sent as TSC commands. onCreate builds the PrinterInfo that every
 * discovery session is given. onConnected creates the main-looper handler used by onPrintJobQueued
 * and onRequestCancelPrintJob, so jobs are processed one message at a time on the main thread.
 * printDocument copies the job's document to a fixed print.pdf, takes the label size from the
 * job's media size, and takes density, speed and gap from the saved settings.
 */
package com.pelveZa.printer.views.LabelPrint.Settings;

import util.BitmapUtil;
import util.DisplayUtil;
import utils.FileUtils;
import utils.PackageUtils;

import config.AppConfig;
import model.LabelSettings;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrinterInfo;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.Log;

import app.label.ui.ImageUtils;

import application.MyApplication;

import com.pelveZa.printer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import printer.portselect.PortSelectFragment;

import callback.CommandSupplier;
import callback.PrintCallback;

import command.TscCommands;
import commands.TscImageOptions;

public class LabelPrintService extends PrintService {

	/**
	 * Created in onConnected; the queue and cancel callbacks use it without a null check.
	 */
	private Handler handler;
	private PrinterInfo printerInfo;

	@Override
	protected void onConnected() {
		Log.i("LabelPrintService", "#onConnected()");
		handler = new PrintHandler(getMainLooper());
	}

	@Override
	protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
		return new LabelPrinterDiscovery(this, printerInfo);
	}

	@Override
	protected void onPrintJobQueued(final PrintJob printJob) {
		Message msg = handler.obtainMessage(PrintHandler.MSG_PRINT_JOB_QUEUED, printJob);
		// A delay of 0 defers printing to a later turn of the main loop instead of running it
		// inside this callback.
		handler.sendMessageDelayed(msg, 0);
	}

	@Override
	protected void onRequestCancelPrintJob(PrintJob printJob) {
		Log.i("LabelPrintService", "#onRequestCancelPrintJob() printJobId: " + printJob.getId());
		// This removes only this job's pending message, if it holds this same PrintJob object. The
		// framework hands each call a new PrintJob, so printDocument also skips a cancelled job.
		// The job is cancelled only if it is queued or started.
		if(handler.hasMessages(PrintHandler.MSG_PRINT_JOB_QUEUED, printJob)) {
			handler.removeMessages(PrintHandler.MSG_PRINT_JOB_QUEUED, printJob);
			if(!printJob.isQueued() && !printJob.isStarted()) return;
		} else if(!printJob.isQueued() && !printJob.isStarted()) {
			return;
		}
		printJob.cancel();
	}

	private void printDocument(final PrintJob job) {
		// Catches jobs cancelled after their message was already dispatched.
		if (job.isCancelled()) return;
		if (job.isQueued()) {
			job.start();
		}

		int copyCount = job.getInfo().getCopies(); // 获取打印份数
		File pdfPath = new File(AppConfig.rootPath + "/printvendor/printPdf");   //存放打印文件的目录
		if (!pdfPath.exists()) {
			pdfPath.mkdirs();
		}
		// A fixed name, so each job overwrites the previous job's file.
		File pdf = new File(pdfPath + "/print.pdf");
		try {
			FileInputStream input = new FileInputStream(job.getDocument().getData().getFileDescriptor());//获取文件描述值
			FileOutputStream output = new FileOutputStream(pdf);
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, bytesRead);
			}
			input.close();
			output.flush();
			output.close();
		} catch (IOException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Media sizes are given in mils, thousandths of an inch, and converted to the millimetres
		// the TSC commands take.
		final double widthMm = DisplayUtil.milsToMm(job.getInfo().getAttributes().getMediaSize().getWidthMils());//获取宽度毫米 传给打印机
		final double heightMm = DisplayUtil.milsToMm(job.getInfo().getAttributes().getMediaSize().getHeightMils());//获取高度毫米 传给打印机

		Log.e("label size:",widthMm+","+heightMm);

 		String mediaId = job.getInfo().getAttributes().getMediaSize().getId();
		mediaId.hashCode();
  		ArrayList<Bitmap> list=BitmapUtil.loadPdfPages(pdf,getApplicationContext());
		final LabelSettings saved = new LabelSettings(FileUtils.readSettings(getApplicationContext()));
		// Both checks run before anything is sent, so a disconnected printer or a PDF with no
		// pages fails the job at once.
		if (!PortSelectFragment.connected) {
			job.fail(getString(R.string.status_disconnected));
			return;
		}
		if (list.isEmpty()) {
			job.fail(getString(R.string.print_failed));
			return;
		}

		// Sends one print per page per copy. A failed send fails the job; the last one completes it.
		for(int i=0;i<copyCount;i++){
			for(int x=0;x<list.size();x++){
				final Bitmap bmp = list.get(x);
				// True only for the final page of the final copy; with 2 copies of 3 pages that is
				// i = 1, x = 2.
				final boolean last = i == copyCount - 1 && x == list.size() - 1;

			if(PortSelectFragment.connected)
			{
				if(bmp==null)continue;

				MyApplication.printerBinder.sendCommands(new PrintCallback() {
					@Override
					public void onFailure() {
						// Any single failed send fails the whole job, with an empty message.
						job.fail("");
					}

					@Override
					public void onSuccess() {
						if (last) job.complete();
					}
				}, new CommandSupplier() {
					@Override
					public List buildCommands() {
						List commands = new ArrayList<>();
						double pHeight=heightMm;
						double pWidth=widthMm;
						commands.add(TscCommands.size(pWidth, pHeight));
						// Uses the stored gap only when a label height is stored and 3 mm
						// otherwise, matching LabelPdfPrintActivity.
						commands.add(TscCommands.gap(saved.height > 0 ? saved.gap : 3, 0));// size gap
						commands.add(TscCommands.density(saved.density));
						commands.add(TscCommands.speed(saved.speed));
						commands.add(TscCommands.clear());
						TscImageOptions.DitherMode ditherMode = TscImageOptions.DitherMode.Dithering;
						double dotsPerMm = 8;
						// Stretches the page to the media size at 8 dots per mm without keeping
						// its aspect ratio; for example, 100 x 150 mm becomes 800 x 1200 dots.
						Bitmap newBmp = BitmapUtil.scaleBitmap(bmp, (int) (pWidth * dotsPerMm), (int) (pHeight * dotsPerMm));
						byte[] printBytes = ImageUtils.toPrinterBitmapBytes(0, 0, 0, newBmp);
					// split the image data into blocks of at most 20000 bytes
					if(PortSelectFragment.selectedDeviceName != ""){
					int count = printBytes.length;
					int max = 20000;
					// The same 20000-byte splitting as in LabelPdfPrintActivity; the inner i
					// shadows nothing, because it belongs to the anonymous class.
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
						commands.add(TscCommands.print(1));
						return commands;
					}
				});


			}
			}
		 }

	 }

	@Override
	public void onCreate() {
		// Local id "LabelPrinter"; the shown name is the app name followed by "[Label]".
		PrinterInfo.Builder builder = new PrinterInfo.Builder(generatePrinterId("LabelPrinter"),PackageUtils.getAppName(getApplicationContext())+ "[Label]", PrinterInfo.STATUS_IDLE);

		String printerKey = "192.168.3.1";
		String printInfoStr;
		try {
			printInfoStr = FileUtils.readSettings(getApplicationContext());
			if(printInfoStr!=null){
				JSONObject jsonAllInfo = new JSONObject(printInfoStr);
				// When settings hold printerInfo, its printerKey becomes the description. Null
				// settings keep the default description, and a JSON error skips setDescription
				// entirely.
				if (jsonAllInfo.has("printerInfo")){
					JSONObject jsonInfo = jsonAllInfo.getJSONObject("printerInfo");
					jsonInfo.getInt("port");printerKey = jsonInfo.getString("printerKey");
				}
			}
			builder.setDescription(printerKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		printerInfo = builder.build();
	}

	private final class PrintHandler extends Handler {

		public static final int MSG_PRINT_JOB_QUEUED = 3;

		public PrintHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Runs on the main looper, so queued jobs print one after another.
				case MSG_PRINT_JOB_QUEUED: {
					PrintJob printJob = (PrintJob) msg.obj;
					LabelPrintService.this.printDocument(printJob);
					break;
				}
			}
		}

	}

}
