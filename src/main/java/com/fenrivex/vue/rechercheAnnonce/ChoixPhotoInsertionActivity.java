/*
 * Lets the user attach a photo to an ad and then log in or register, after which the ad is posted.
 * A picture from the camera or gallery is decoded at reduced size, recompressed as JPEG and kept
 * both as the upload body and as the preview. When the login or registration screen returns a
 * "requete" extra, that request replaces the stored one and the upload starts at once. The upload
 * runs on a background task that sends the image and every request entry as one multipart POST.
 * Its text reply becomes a modal message and, on success, a result for the caller; the request and
 * the image body are fields shared by the activity and that task.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.utils.ModalOk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChoixPhotoInsertionActivity extends SuperActivity {
	
	
	
	/**
	 * URI of the picked picture: cleared on each gallery click, then set from the result data or,
	 * when that carries none, from getUriFromGallery.
	 */
	private Uri selectedImage;
	/**
	 * Holds only the latest decoded picture; the previous one is recycled before each new decode.
	 */
	private Bitmap originalBitmap;
	private ImageView imageView;
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery, login and registration
	 * results apart.
	 */
	public final static int SELECTION_PHOTO_CAMERA = 10;
    public final static int SELECTION_PHOTO_SDCARD = 11;
	public final static int SELECTION_LOGIN = 12;
	public final static int SELECTION_INSCRIPTION = 13;
	/**
	 * Read from the launching intent, handed to the login and registration screens, replaced by
	 * what they return, and sent by posterAnnonce.
	 */
	private Requete request;
	/**
	 * Stays null until a picture decodes; while null the POST carries no "image" part.
	 */
	private ByteArrayBody byteArrayBody;
	private ProgressDialog progressDialog;
	public static final String ANNONCE_POSTEE = "Votre annonce a bien été postée !";
	public static final String ANNONCE_NON_POSTEE = "Votre annonce n'a pas été postée, une erreur est survenue.";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_choix_photo_insertion);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar); 
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_choix_photo_insertion));

        addBoutonBas();
        // The request is passed on unchanged to the login and registration screens so they can add
        // to it before it comes back here.
        request = getIntent().getParcelableExtra("requete");
        this.byteArrayBody = null;
        progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage("Chargement...");
		Button bPhotoG = (Button) findViewById(R.id.buttonGallerie);
		Button bPhotoP = (Button) findViewById(R.id.buttonPrendrePhoto);
		imageView=(ImageView) findViewById(R.id.photoViewerRecherche);
		
		bPhotoP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera intent is given no output URI, so its result may hold no URI;
				// onActivityResult then falls back to getUriFromGallery.
				Intent takePicture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(takePicture, SELECTION_PHOTO_CAMERA);
			}
		});
		bPhotoG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedImage = null;
				Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickPhoto , SELECTION_PHOTO_SDCARD);
			}
		});
		Button bLogin = (Button) findViewById(R.id.buttonLogin);
		Button bInscription = (Button) findViewById(R.id.buttonInscription);
		bLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				afficherLogin();
			}
		});
		bInscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				afficherInscription();
			}
		});
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sends one POST off the main thread; if any exception is caught, retour stays null, which
	 * doRetour reports as a failed post.
	 */
	private class POSTRequete extends AsyncTask<Void, Void, Void> {

		private String adresse, retour;
		private Requete request;
		
		/**
		 * The key/value pair is put into the request object passed in; from posterAnnonce that is
		 * the activity's own field, so the entry stays there and travels in the result intent.
		 */
		public POSTRequete(String adresse, Requete request, String keyFirstParam, String valueFirstParam) {
			this.adresse = adresse;
			this.request = request;
			this.request.put(keyFirstParam, valueFirstParam);
		}
		
		@Override
		protected void onPreExecute() {
			if (!progressDialog.isShowing()) {
	            progressDialog.show();
	        }
		}
		
		private String convertStreamToString(java.io.InputStream is) {
		    // The "\\A" delimiter matches only at the start of input, so a single token is the
		    // whole stream; an empty body yields "".
		    java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		    try {
		    	return s.hasNext() ? s.next() : "";
		    } finally {
		    	s.close();
		    }
		}
		
		@Override
        protected void onPostExecute(Void p) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}			
			doRetour(retour);
        }

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			try {
				HttpPost post = new HttpPost(adresse);
				
				MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
				multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				Map<String, String> requestMapMode = request.getMapMode();
				System.out.println("ICI");
				
				//Ajout de l'image
				if(ChoixPhotoInsertionActivity.this.byteArrayBody != null) {
					System.out.println("Ok !");
					multipartEntity.addPart("image", ChoixPhotoInsertionActivity.this.byteArrayBody);
				}

				//Ajout des paramètres
				for (Map.Entry<String, String> aEntry : requestMapMode.entrySet()) {
					multipartEntity.addPart(aEntry.getKey(), new StringBody(aEntry.getValue(), ContentType.TEXT_PLAIN));
				}
				
				post.setEntity(multipartEntity.build());
				HttpResponse response;

				response = client.execute(post);
				HttpEntity entity = response.getEntity();
				
				// The whole reply body is kept as text; doRetour compares it against "0" and "1".
				retour = convertStreamToString(entity.getContent());
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on every caught exception, so the client's connections are
				// always released.
				client.getConnectionManager().shutdown();
			}
			return null;
		}
		
	};
	
	/**
	 * Maps the reply to a message: null or "0" shows the failure text, and "1" shows the success
	 * text and sets RESULT_OK with the request and "resultatPost"="ok". Any other text is shown as
	 * is; the activity is not finished here.
	 */
	protected void doRetour(String retour) {
		String displayRetour;
		System.out.println(retour);
		// no response (request failed) is shown as an error
		if(retour == null || retour.equals("0")) {
			displayRetour = ANNONCE_NON_POSTEE;
		} else if(retour.equals("1")) {
			displayRetour = ANNONCE_POSTEE;
			// VendreActivity clears its form when it gets "resultatPost" = "ok" back.
			Intent output = new Intent();
			output.putExtra("requete", request);
			output.putExtra("resultatPost", "ok");
			setResult(RESULT_OK, output);
		} else {
			displayRetour = retour;
		}
		ModalOk.displayModalOk(this, displayRetour);
	}
	
	/**
	 * The address and the key value both come from ModelXML; the key is added to the request under
	 * "key" before sending.
	 */
	public void posterAnnonce() {
		new POSTRequete(ModelXML.getAdressePostAnnonce(), request, "key", ModelXML.getKeyPost()).execute();
	}
	
	/**
	 * The request goes to the login screen; the "requete" it returns triggers posterAnnonce in
	 * onActivityResult.
	 */
	public void afficherLogin() {
		Intent myIntent = new Intent(this, ChoixLoginActivity.class);
		myIntent.putExtra("requete", request);
		startActivityForResult(myIntent, SELECTION_LOGIN);
	}
	public void afficherInscription() {
		Intent myIntent = new Intent(this, ChoixInscriptionActivity.class);
		myIntent.putExtra("requete", request);
    	startActivityForResult(myIntent, SELECTION_INSCRIPTION);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data intent is ignored entirely, whatever its code.
		if(data != null) {
			System.gc();
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case SELECTION_PHOTO_CAMERA:
				case SELECTION_PHOTO_SDCARD:
					this.selectedImage = data.getData();
					
					// Camera results that carry no URI are resolved to the newest gallery image.
					if(this.selectedImage==null){
			            this.selectedImage = getUriFromGallery();
					}
					
					InputStream imageStream=null;
					
					// If the URI cannot be opened, imageStream stays null and the preview and
					// upload body are left unchanged.
					try {
						imageStream = getContentResolver().openInputStream(selectedImage);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if(imageStream!=null){
						
						System.gc();
						// The old bitmap is freed before decoding a new one, so two full pictures
						// are not held at once.
						if(originalBitmap != null){
							originalBitmap.recycle();
							originalBitmap=null;
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The decoder rounds 3 down to a power of two, so a 3000x2000 picture
						// decodes to about 1500x1000.
						options.inSampleSize = 3;
						originalBitmap=BitmapFactory.decodeStream(imageStream,null,options);
						try {
							imageStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// An item that is not a picture decodes to null: the previous preview and
						// upload body stay in place.
						if(originalBitmap == null) {
							break;
						}
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Encodes at quality 75 first, and re-encodes once at 50 only when that
						// exceeds 2,000,000 bytes. For example, 2.4 MB at 75 is redone at 50, and
						// the second result is used whatever its size.
						originalBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
						byte[] outInByte = out.toByteArray();
						long lengthbmp = outInByte.length;
						System.out.println("cpt75 : " + lengthbmp);
						if(lengthbmp > 2000000) {
							out.reset();
							originalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
							outInByte = out.toByteArray();
							lengthbmp = outInByte.length;
							System.out.println("cpt50 : " + lengthbmp);
						}
						// Each successful pick replaces the body, so only the last picture is
						// uploaded.
						this.byteArrayBody = new ByteArrayBody(outInByte, "image.jpg");
						// The preview is decoded from the compressed bytes, so it shows the
						// quality that will be sent.
						Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(outInByte));
						imageView.setImageBitmap(decoded);
					}
					break;
				// Login and registration are handled alike: the returned request replaces the
				// field and the ad is posted immediately.
				case SELECTION_LOGIN:
					this.request = data.getParcelableExtra("requete");
					posterAnnonce();
					break;
				case SELECTION_INSCRIPTION:
					this.request = data.getParcelableExtra("requete");
					posterAnnonce();
					break;
				}	
			}				
		}
	}
	
	/**
	 * Finds the most recently added gallery image: it reads the IMAGE_ID of the newest micro
	 * thumbnail and returns that id appended to the Images.Media content URI.
	 */
	protected Uri getUriFromGallery(){
		String[] imageGalleryProjection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.DATA};
		// Only MICRO_KIND thumbnails are read, so each image is matched by at most one row of this
		// kind.
		String imageGallerySelectionClause = MediaStore.Images.Thumbnails.KIND + "="  + MediaStore.Images.Thumbnails.MICRO_KIND; 
		// Descending _ID order puts the most recently added thumbnail in the first row, which
		// moveToFirst selects.
		String imageGallerySortOrder = MediaStore.Images.Thumbnails._ID + " DESC";
		long imageId = 0;
		long thumbnailImageId = 0;
		String mThumbnailUrl = null;
		Cursor myCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageGalleryProjection, imageGallerySelectionClause, null, imageGallerySortOrder);
		try
		{
		    myCursor.moveToFirst();
	
		    imageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
		    thumbnailImageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
		    mThumbnailUrl = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
		}
		finally
		{
		    //always call cleanup on the cursor
		    myCursor.close();
		}
		
		String picturePath;
		String[] fullImageGalleryProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		String fullImageGallerySortOrder = MediaStore.Images.Media._ID + " DESC";
		myCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fullImageGalleryProjection, null, null, fullImageGallerySortOrder);

		try
		{
		    myCursor.moveToFirst();
		    picturePath = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		finally
		{
		    //always call cleanup on the cursor
		    myCursor.close();
		}
		// For example, an IMAGE_ID of 42 gives EXTERNAL_CONTENT_URI followed by "/42".
		Uri uriLargeImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
		Uri uriThumbnailImage = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, String.valueOf(thumbnailImageId));
		return uriLargeImage;
	}
}
