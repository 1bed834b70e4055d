package com.pelrilor.factory;

import com.pelrilor.data.base.Person;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.BlockEventGuestRequest;
import com.pelrilor.data.event.CheckInRequest;
import com.pelrilor.data.event.CreateEventLocationFavoriteRequest;
import com.pelrilor.data.event.CreatePostRequest;
import com.pelrilor.data.event.DeleteEventLocationFavoriteRequest;
import com.pelrilor.data.event.LikePostCommentRequest;
import com.pelrilor.data.event.LikePostRequest;
import com.pelrilor.data.event.Notification;
import com.pelrilor.data.event.Post;
import com.pelrilor.data.event.PostComment;
import com.pelrilor.data.event.UnblockEventGuestRequest;
import com.pelrilor.data.event.UnlikePostCommentRequest;
import com.pelrilor.data.event.UnlikePostRequest;
import com.pelrilor.data.event.responses.CreateNotificationResponse;
import com.pelrilor.data.event.responses.CreatePostCommentResponse;
import com.pelrilor.data.event.responses.CreatePostResponse;
import com.pelrilor.data.event.responses.GetEventGuestsExtendedResponse;
import com.pelrilor.data.event.responses.GetEventGuestsResponse;
import com.pelrilor.data.event.responses.GetEventNotificationsResponse;
import com.pelrilor.data.event.responses.GetEventPostCommentLikesResponse;
import com.pelrilor.data.event.responses.GetEventPostCommentsResponse;
import com.pelrilor.data.event.responses.GetEventPostLikesResponse;
import com.pelrilor.data.event.responses.GetEventPostResponse;
import com.pelrilor.data.event.responses.GetEventPostsResponse;
import com.pelrilor.data.event.responses.GetEventResponse;
import com.pelrilor.data.event.responses.GetEventsResponse;
import com.pelrilor.data.event.responses.LikePostCommentResponse;
import com.pelrilor.data.event.responses.LikePostResponse;
import com.pelrilor.data.event.responses.UnlikePostCommentResponse;
import com.pelrilor.data.event.responses.UnlikePostResponse;
import com.pelrilor.data.event.responses.UpdateNotificationResponse;
import com.pelrilor.data.location.responses.GetLocationResponse;
import com.pelrilor.data.location.responses.GetLocationsWithUpcomingEventsResponse;
import com.pelrilor.data.user.LoginByFacebookRequest;
import com.pelrilor.data.user.LoginByTwitterRequest;
import com.pelrilor.data.user.LoginRequest;
import com.pelrilor.data.user.RefreshAccessTokenRequest;
import com.pelrilor.data.user.RegisterPersonByTwitterRequest;
import com.pelrilor.data.user.RegisterPersonRequest;
import com.pelrilor.data.user.UpdateMobileDeviceDataRequest;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.data.user.responses.GetNewNotificationPushMessageResponse;
import com.pelrilor.data.user.responses.GetNewPostCommentPushMessageResponse;
import com.pelrilor.data.user.responses.GetPersonResponse;
import com.pelrilor.data.user.responses.GetPostCommentLikePushMessageResponse;
import com.pelrilor.data.user.responses.GetPostLikePushMessageResponse;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

/**
 * Converts between XML text and the data classes through one shared Simple XML Persister. Every
 * parse and serialize method catches its own exceptions from the Persister, prints the stack trace
 * and returns null, so callers see null rather than an exception. The exception is a null string
 * passed to a parse method, which still throws (see clearNils).
 */
public class NoctFactory {

	/**
	 * The value in CONTENT_XML declares UTF-8, so a body built from the strings returned here has
	 * to be encoded as UTF-8 to match that header.
	 */
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_XML 	= "application/xml; charset=UTF-8";
	public static final String NOCT_TOKEN 	= "NoctAccessToken";
	public static final String DEBUG_TOKEN 	= "NoctDevMode";
	
	/**
	 * Created lazily by instance() and then kept; nothing in this class resets it.
	 */
	private static NoctFactory sInstance = null;

	/**
	 * Static, but only assigned in the private constructor, so it stays null until instance() has
	 * run once. The field has the same name as the Serializer type, so every Serializer.read and
	 * Serializer.write below resolves to this field, not to the interface. If the field is renamed
	 * without those calls, they would name the interface's instance methods statically and fail to
	 * compile.
	 */
	static Serializer Serializer;

	/**
	 * Returns Singleton instance of {@link NoctFactory}.
	 */
	public static NoctFactory instance() {
		// The first call builds the instance and, through the constructor, the shared static
		// serializer; later calls return the same object.
		if(sInstance == null)
			sInstance = new NoctFactory();

		return sInstance;
	}

	private NoctFactory() {
		// AnnotationStrategy makes the Persister honour @Convert annotations on the data classes.
		// A plain Persister would ignore them, and any custom converters declared there would stop
		// taking effect.
		Strategy strategy = new AnnotationStrategy();
		// The constructor is private and only instance() calls it, so the static field is set when
		// the singleton is first built.
		Serializer = new Persister(strategy);
	}

	
	/**
	 * Reachable only through an instance, so the constructor has already set the field and this
	 * never returns null. It is the same Persister every method here uses, not a copy.
	 */
	public Serializer getSerializer(){
		return Serializer;
	}

	/**
	 * Strips the exact attribute text i:nil="true", which marks an element as nil. Persister.read
	 * with a class and a string reads in strict mode, and strict mode fails on attributes the data
	 * classes don't declare. Without this step, any response with one nil element would parse to
	 * null. The match is literal, so the same marker with single quotes, another prefix or
	 * different spacing stays in place. For example, <Name i:nil="true"/> becomes <Name />, which
	 * is then read as an ordinary empty element. A null inputString throws NullPointerException
	 * here.
	 */
	private String clearNils(String inputString) {
		return inputString.replace("i:nil=\"true\"", "");
	}

	/**
	 * Method get GetEventResponse object from string response.
	 * @param wsResponse
	 * @return GetEventResponse
	 */
	public GetEventResponse parseGetEventResponse(String wsResponse) {
		// Runs before the try block, so a null wsResponse throws NullPointerException to the
		// caller instead of returning null like a parse failure. The same holds for every parse
		// method in this class.
		String clearedResponse = clearNils(wsResponse);
		GetEventResponse response = null;

		// Any failure inside read is printed and swallowed, leaving response null. That includes
		// text that is not well-formed XML and XML whose elements don't match the annotations on
		// GetEventResponse.
		try {
			response = Serializer.read(GetEventResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the text could not be read. Callers must check before use, and the same
		// applies to every parse method here.
		return response;
	}

	/**
	 * Method get GetEventGuestsResponse object from string response.
	 * @param wsResponse
	 * @return GetEventGuestsResponse
	 */
	public GetEventGuestsResponse parseGetEventGuestsResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventGuestsResponse response = null;

		try {
			response = Serializer.read(GetEventGuestsResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetEventGuestsExtendedResponse object from string response.
	 * @param wsResponse
	 * @return GetEventGuestsExtendedResponse
	 */
	public GetEventGuestsExtendedResponse parseGetEventGuestsExtendedResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventGuestsExtendedResponse response = null;

		try {
			response = Serializer.read(GetEventGuestsExtendedResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetPersonResponse object from string response.
	 * @param wsResponse
	 * @return GetPersonResponse
	 */
	public GetPersonResponse parseGetPersonResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetPersonResponse response = null;

		try {
			response = Serializer.read(GetPersonResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetLocationResponse object from string response.
	 * @param wsResponse
	 * @return GetLocationResponse
	 */
	public GetLocationResponse parseGetLocationResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetLocationResponse response = null;

		try {
			response = Serializer.read(GetLocationResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetLocationsWithUpcomingEventsResponse object from string response.
	 * @param wsResponse
	 * @return GetLocationsWithUpcomingEventsResponse
	 */
	public GetLocationsWithUpcomingEventsResponse parseGetLocationsResponse(String wsResponse) {
		// Despite the shorter method name, the text must match
		// GetLocationsWithUpcomingEventsResponse, or the result is null.
		String clearedResponse = clearNils(wsResponse);
		GetLocationsWithUpcomingEventsResponse response = null;

		try {
			response = Serializer.read(GetLocationsWithUpcomingEventsResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get AccountInfoResponse object from string response.
	 * @param wsResponse
	 * @return AccountInfoResponse
	 */
	public AccountInfoResponse parseAccountInfoResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		AccountInfoResponse response = null;

		try {
			response = Serializer.read(AccountInfoResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Method get Response object from string response.
	 * @param wsResponse
	 * @return Response of data parsed from server string.
	 */
	public Response parseResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		Response response = null;

		try {
			response = Serializer.read(Response.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetEventsResponse object from string response.
	 * @param wsResponse
	 * @return GetEventsResponse
	 */
	public GetEventsResponse parseGetEventsResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventsResponse response = null;

		try {
			response = Serializer.read(GetEventsResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get CreatePostResponse object from string response.
	 * @param wsResponse
	 * @return CreatePostResponse
	 */
	public CreatePostResponse parseCretePostResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		CreatePostResponse response = null;

		try {
			response = Serializer.read(CreatePostResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get CreateNotificationResponse object from string response.
	 * @param wsResponse
	 * @return CreateNotificationResponse
	 */
	public CreateNotificationResponse parseCreateNotificationResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		CreateNotificationResponse response = null;

		try {
			response = Serializer.read(CreateNotificationResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get UpdateNotificationResponse object from string response.
	 * @param wsResponse
	 * @return UpdateNotificationResponse
	 */
	public UpdateNotificationResponse parseUpdateNotificationResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		UpdateNotificationResponse response = null;

		try {
			response = Serializer.read(UpdateNotificationResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get CreatePostCommentResponse object from string response.
	 * @param wsResponse
	 * @return CreatePostCommentResponse
	 */
	public CreatePostCommentResponse parseCreatePostCommentResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		CreatePostCommentResponse response = null;

		try {
			response = Serializer.read(CreatePostCommentResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Method get LikePostResponse object from string response.
	 * @param wsResponse
	 * @return LikePostResponse
	 */
	public LikePostResponse parseLikePostResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		LikePostResponse response = null;

		try {
			response = Serializer.read(LikePostResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Method get UnlikePostResponse object from string response.
	 * @param wsResponse
	 * @return UnlikePostResponse
	 */
	public UnlikePostResponse parseUnlikePostResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		UnlikePostResponse response = null;

		try {
			response = Serializer.read(UnlikePostResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetEventNotificationsResponse object from string response.
	 * @param wsResponse
	 * @return GetEventNotificationsResponse
	 */
	public GetEventNotificationsResponse parseGetEventNotificationsResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventNotificationsResponse response = null;

		try {
			response = Serializer.read(GetEventNotificationsResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetEventPostsResponse object from string response.
	 * @param wsResponse
	 * @return GetEventPostsResponse
	 */
	public GetEventPostsResponse parseGetEventPostsResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventPostsResponse response = null;

		try {
			response = Serializer.read(GetEventPostsResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get LikePostCommentResponse object from string response.
	 * @param wsResponse
	 * @return LikePostCommentResponse
	 */
	public LikePostCommentResponse parseLikePostCommentResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		LikePostCommentResponse response = null;

		try {
			response = Serializer.read(LikePostCommentResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get UnlikePostCommentResponse object from string response.
	 * @param wsResponse
	 * @return UnlikePostCommentResponse
	 */
	public UnlikePostCommentResponse parseUnlikePostCommentResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		UnlikePostCommentResponse response = null;

		try {
			response = Serializer.read(UnlikePostCommentResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetEventPostCommentsResponse object from string response.
	 * @param wsResponse
	 * @return GetEventPostCommentsResponse
	 */
	public GetEventPostCommentsResponse parseGetEventPostCommentsResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventPostCommentsResponse response = null;

		try {
			response = Serializer.read(GetEventPostCommentsResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetEventPostLikesResponse object from string response.
	 * @param wsResponse
	 * @return GetEventPostLikesResponse
	 */
	public GetEventPostLikesResponse parseGetEventPostLikesResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventPostLikesResponse response = null;
		
		try {
			response = Serializer.read(GetEventPostLikesResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetEventPostCommentLikesResponse object from string response.
	 * @param wsResponse
	 * @return GetEventPostCommentLikesResponse
	 */
	public GetEventPostCommentLikesResponse parseGetEventPostCommentLikesResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventPostCommentLikesResponse response = null;
		
		try {
			response = Serializer.read(GetEventPostCommentLikesResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetNewNotificationPushMessageResponse object from string response.
	 * @param wsResponse
	 * @return GetNewNotificationPushMessageResponse
	 */
	public GetNewNotificationPushMessageResponse parseGetNewNotificationPushMessageResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetNewNotificationPushMessageResponse response = null;
		
		try {
			response = Serializer.read(GetNewNotificationPushMessageResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetNewPostCommentPushMessageResponse object from string response.
	 * @param wsResponse
	 * @return GetNewPostCommentPushMessageResponse
	 */
	public GetNewPostCommentPushMessageResponse parseGetNewPostCommentPushMessageResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetNewPostCommentPushMessageResponse response = null;
		
		try {
			response = Serializer.read(GetNewPostCommentPushMessageResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetPostCommentLikePushMessageResponse object from string response.
	 * @param wsResponse
	 * @return GetPostCommentLikePushMessageResponse
	 */
	public GetPostCommentLikePushMessageResponse parseGetPostCommentLikePushMessageResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetPostCommentLikePushMessageResponse response = null;
		
		try {
			response = Serializer.read(GetPostCommentLikePushMessageResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetPostLikePushMessageResponse object from string response.
	 * @param wsResponse
	 * @return GetPostLikePushMessageResponse
	 */
	public GetPostLikePushMessageResponse parseGetPostLikePushMessageResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetPostLikePushMessageResponse response = null;
		
		try {
			response = Serializer.read(GetPostLikePushMessageResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get GetEventPostResponse object from string response.
	 * @param wsResponse
	 * @return GetEventPostResponse
	 */
	public GetEventPostResponse parseGetEventPostResponse(String wsResponse) {
		String clearedResponse = clearNils(wsResponse);
		GetEventPostResponse response = null;
		
		try {
			response = Serializer.read(GetEventPostResponse.class, clearedResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Method get string representation of LoginRequest object.
	 * @param loginRequest LoginRequest data object.
	 * @return LoginRequest string representation
	 */
	public String getLoginRequest(LoginRequest loginRequest) {
		// Stays null unless write finishes, so a failure partway returns null rather than
		// half-written XML. The same pattern is used by every get...Request method below.
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			// Writes from the object's Simple XML annotations. A required element or attribute
			// left null makes write throw, and that ends in the null return below.
			Serializer.write(loginRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means serialization failed. A caller that sends this as a request body must check
		// for it first.
		return s;
	}

	/**
	 * Method get string representation of LoginByFacebookRequest object.
	 * @param request LoginByFacebookRequest data object.
	 * @return LoginByFacebookRequest string representation
	 */
	public String getFacebookLoginRequest(LoginByFacebookRequest request) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(request, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of RefreshAccessTokenRequest object.
	 * @param request RefreshAccessTokenRequest data object.
	 * @return RefreshAccessTokenRequest string representation
	 */
	public String getRefreshTokenRequest(RefreshAccessTokenRequest request) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(request, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of RegisterPersonRequest object.
	 * @param request RegisterPersonRequest data object.
	 * @return RegisterPersonRequest string representation
	 */
	public String getRegisterPersonRequest(RegisterPersonRequest request) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(request, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Method get string representation of Post object.
	 * @param post Post data object.
	 * @return Post string representation
	 */
	public String getPost(Post post) {
		// Serializes the Post data object directly, unlike getCreatePostRequest, which writes a
		// CreatePostRequest. Use whichever root element the receiving side expects.
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(post, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method getUpdatePersonRequest string representation of Person object.
	 * @param person Person data object.
	 * @return Person string representation
	 */
	public String getUpdatePersonRequest(Person person) {
		// Serializes the Person itself rather than a wrapping request type, so the body is
		// Person's own XML form with whatever root it declares.
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(person, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Method get string representation of CheckInRequest object.
	 * @param request CheckInRequest data object.
	 * @return CheckInRequest string representation
	 */
	public String getCheckInRequest(CheckInRequest request) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(request, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Method get string representation of Notification object.
	 * @param notification Notification data object.
	 * @return Notification string representation
	 */
	public String getNotification(Notification notification) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(notification, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of LikePostRequest object.
	 * @param likePostRequest LikePostRequest data object.
	 * @return LikePostRequest string representation
	 */
	public String getLikePostRequest(LikePostRequest likePostRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(likePostRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of UnlikePostRequest object.
	 * @param unlikePostRequest UnlikePostRequest data object.
	 * @return UnlikePostRequest string representation
	 */
	public String getUnlikePostRequest(UnlikePostRequest unlikePostRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(unlikePostRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of PostComment object.
	 * @param postComment PostComment data object.
	 * @return PostComment string representation
	 */
	public String getPostComment(PostComment postComment) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(postComment, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of LikePostCommentRequest object.
	 * @param likePostCommentRequest LikePostCommentRequest data object.
	 * @return LikePostCommentRequest string representation
	 */
	public String getLikePostCommentRequest(LikePostCommentRequest likePostCommentRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(likePostCommentRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of UnlikePostCommentRequest object.
	 * @param unlikePostCommentRequest UnlikePostCommentRequest data object.
	 * @return UnlikePostCommentRequest string representation
	 */
	public String getUnlikePostCommentRequest(UnlikePostCommentRequest unlikePostCommentRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(unlikePostCommentRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
	/**
	 * Method get string representation of CreateEventLocationFavoriteRequest object.
	 * @param eventFavoriteRequest CreateEventLocationFavoriteRequest data object.
	 * @return CreateEventLocationFavoriteRequest string representation
	 */
	public String getCreateEventFavoriteRequest(CreateEventLocationFavoriteRequest eventFavoriteRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(eventFavoriteRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of DeleteEventLocationFavoriteRequest object.
	 * @param eventFavoriteRequest DeleteEventLocationFavoriteRequest data object.
	 * @return DeleteEventLocationFavoriteRequest string representation
	 */
	public String getDeleteEventFavoriteRequest(DeleteEventLocationFavoriteRequest eventFavoriteRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(eventFavoriteRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of BlockEventGuestRequest object.
	 * @param blockEventGuestRequest BlockEventGuestRequest data object.
	 * @return BlockEventGuestRequest string representation
	 */
	public String getBlockEventGuestRequest(BlockEventGuestRequest blockEventGuestRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(blockEventGuestRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of UnblockEventGuestRequest object.
	 * @param unblockEventGuestRequest UnblockEventGuestRequest data object.
	 * @return UnblockEventGuestRequest string representation
	 */
	public String getUnblockEventGuestRequest(UnblockEventGuestRequest unblockEventGuestRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(unblockEventGuestRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}	
	
	/**
	 * Method get string representation of CreatePostRequest object.
	 * @param createPostRequest CreatePostRequest data object.
	 * @return CreatePostRequest string representation
	 */
	public String getCreatePostRequest(CreatePostRequest createPostRequest) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(createPostRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of LoginByTwitterRequest object.
	 * @param request LoginByTwitterRequest object.
	 * @return String representation of LoginByTwitterRequest object.
	 */
	public String getTwitterLoginRequest(LoginByTwitterRequest request) {
		String s = null;
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(request, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of RegisterPersonByTwitterRequest object.
	 * @param registerRequest RegisterPersonByTwitterRequest object.
	 * @return String representation of RegisterPersonByTwitterRequest object.
	 */
	public String getTwitterRegisterRequest(RegisterPersonByTwitterRequest registerRequest) {
		String s = null;
		
		try {
			StringWriter sw = new StringWriter();
			Serializer.write(registerRequest, sw);

			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Method get string representation of UpdateMobileDeviceDataRequest object.
	 * @param updateMobileDeviceDataRequest object
	 * @return String representation of UpdateMobileDeviceDataRequest object
	 */
	public String getUpdateMobileDeviceDataRequest(UpdateMobileDeviceDataRequest updateMobileDeviceDataRequest){
		String s = null;
		
		try{
			StringWriter sw = new StringWriter();
			Serializer.write(updateMobileDeviceDataRequest, sw);
			
			s = sw.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return s;
	}	
}
