/*
 * Turns the app's server calls into framed protobuf exchanges over pooled TCP sockets. Most public
 * methods build a Wire request message, often with Fetch selectors from on(), from(), all() or
 * first() that choose which nested parts the reply should carry, then hand it to sendMessage with
 * the function code and the response class to expect. sendMessage borrows a socket from the static
 * pool, logs in on that socket first when needed, and leaves the wire format to sendMessageReal.
 * The pool and each socket's used and authorized flags are the only shared state; a borrowed
 * socket is marked used on checkout and unmarked in a finally block, so every exit path returns
 * it.
 */
package ru.daldeno.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.proto.ActiveWalkRequest;
import ru.daldeno.proto.ActiveWalkResponse;
import ru.daldeno.proto.ColorListRequest;
import ru.daldeno.proto.ColorListResponse;
import ru.daldeno.proto.ColorSetRequest;
import ru.daldeno.proto.ColorSetResponse;
import ru.daldeno.proto.CommentFeedRequest;
import ru.daldeno.proto.CommentFeedResponse;
import ru.daldeno.proto.CommentListRequest;
import ru.daldeno.proto.CommentListResponse;
import ru.daldeno.proto.CommentRequest;
import ru.daldeno.proto.CommentResponse;
import ru.daldeno.proto.CommentVoteRequest;
import ru.daldeno.proto.CommentVoteResponse;
import ru.daldeno.proto.ConfirmationRequest;
import ru.daldeno.proto.ConfirmationResponse;
import ru.daldeno.proto.EventFeedRequest;
import ru.daldeno.proto.EventFeedResponse;
import ru.daldeno.proto.EventListRequest;
import ru.daldeno.proto.EventListResponse;
import ru.daldeno.proto.GetWalkRequest;
import ru.daldeno.proto.GetWalkResponse;
import ru.daldeno.proto.ItemFeedRequest;
import ru.daldeno.proto.ItemFeedResponse;
import ru.daldeno.proto.ItemListRequest;
import ru.daldeno.proto.ItemListResponse;
import ru.daldeno.proto.ItemPostsRequest;
import ru.daldeno.proto.ItemPostsResponse;
import ru.daldeno.proto.ItemRangeRequest;
import ru.daldeno.proto.ItemRangeResponse;
import ru.daldeno.proto.ItemRequest;
import ru.daldeno.proto.ItemResponse;
import ru.daldeno.proto.LeaderboardFeedRequest;
import ru.daldeno.proto.LeaderboardFeedResponse;
import ru.daldeno.proto.LeaderboardPositionRequest;
import ru.daldeno.proto.LeaderboardPositionResponse;
import ru.daldeno.proto.MediaRequest;
import ru.daldeno.proto.MediaResponse;
import ru.daldeno.proto.Packet;
import ru.daldeno.proto.PasswordChangeRequest;
import ru.daldeno.proto.PasswordChangeResponse;
import ru.daldeno.proto.PasswordResetRequest;
import ru.daldeno.proto.PasswordResetResponse;
import ru.daldeno.proto.PostBestRequest;
import ru.daldeno.proto.PostBestResponse;
import ru.daldeno.proto.PostFeedRequest;
import ru.daldeno.proto.PostFeedResponse;
import ru.daldeno.proto.PostListRequest;
import ru.daldeno.proto.PostListResponse;
import ru.daldeno.proto.PostRequest;
import ru.daldeno.proto.PostResponse;
import ru.daldeno.proto.PostVoteRequest;
import ru.daldeno.proto.PostVoteResponse;
import ru.daldeno.proto.QuestCompleteRequest;
import ru.daldeno.proto.QuestCompleteResponse;
import ru.daldeno.proto.QuestExtendRequest;
import ru.daldeno.proto.QuestExtendResponse;
import ru.daldeno.proto.QuestFeedRequest;
import ru.daldeno.proto.QuestFeedResponse;
import ru.daldeno.proto.QuestListRequest;
import ru.daldeno.proto.QuestListResponse;
import ru.daldeno.proto.QuestResetRequest;
import ru.daldeno.proto.QuestResetResponse;
import ru.daldeno.proto.QuestResultRequest;
import ru.daldeno.proto.QuestResultResponse;
import ru.daldeno.proto.QuestStartMiniRequest;
import ru.daldeno.proto.QuestStartMiniResponse;
import ru.daldeno.proto.QuizBuyRequest;
import ru.daldeno.proto.QuizBuyResponse;
import ru.daldeno.proto.QuizCheckRequest;
import ru.daldeno.proto.QuizCheckResponse;
import ru.daldeno.proto.QuizIgnoreRequest;
import ru.daldeno.proto.QuizIgnoreResponse;
import ru.daldeno.proto.QuizResultsRequest;
import ru.daldeno.proto.QuizResultsResponse;
import ru.daldeno.proto.RandomNameRequest;
import ru.daldeno.proto.RandomNameResponse;
import ru.daldeno.proto.RegisterForPushRequest;
import ru.daldeno.proto.RegisterForPushResponse;
import ru.daldeno.proto.SearchGeoRequest;
import ru.daldeno.proto.SearchGeoResponse;
import ru.daldeno.proto.Status;
import ru.daldeno.proto.SubscriptionRequest;
import ru.daldeno.proto.SubscriptionResponse;
import ru.daldeno.proto.TagPostsFeedRequest;
import ru.daldeno.proto.TagPostsFeedResponse;
import ru.daldeno.proto.TagSearchRequest;
import ru.daldeno.proto.TagSearchResponse;
import ru.daldeno.proto.UserFeedRequest;
import ru.daldeno.proto.UserFeedResponse;
import ru.daldeno.proto.UserListRequest;
import ru.daldeno.proto.UserListResponse;
import ru.daldeno.proto.UserLoginRequest;
import ru.daldeno.proto.UserLoginResponse;
import ru.daldeno.proto.UserPostsFeedRequest;
import ru.daldeno.proto.UserPostsFeedResponse;
import ru.daldeno.proto.UserRegistrationRequest;
import ru.daldeno.proto.UserRegistrationResponse;
import ru.daldeno.proto.UserRequest;
import ru.daldeno.proto.UserResponse;
import ru.daldeno.proto.UserTrackRequest;
import ru.daldeno.proto.UserTrackResponse;
import ru.daldeno.proto.Version;
import ru.daldeno.proto.entities.Color;
import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.Comment;
import ru.daldeno.proto.entities.CommentFetch;
import ru.daldeno.proto.entities.Confirmation;
import ru.daldeno.proto.entities.Entity;
import ru.daldeno.proto.entities.FeedUnit;
import ru.daldeno.proto.entities.Fetch;
import ru.daldeno.proto.entities.Function;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.ItemFetch;
import ru.daldeno.proto.entities.Leaderboard;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.proto.entities.MediaFetch;
import ru.daldeno.proto.entities.Position;
import ru.daldeno.proto.entities.Post;
import ru.daldeno.proto.entities.PostFetch;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.proto.entities.QuestFetch;
import ru.daldeno.proto.entities.Subscription;
import ru.daldeno.proto.entities.SubscriptionFetch;
import ru.daldeno.proto.entities.Tag;
import ru.daldeno.proto.entities.User;
import ru.daldeno.proto.entities.UserFetch;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.GeoUtils;
import ru.daldeno.util.UserCredentials;
import ru.yandex.maps.mapkit.location.Location;

/**
 * Every member is static, so all callers in the process share one pool and one login state per
 * socket.
 */
public class Api {

	private static final String TAG = "Api";

	/**
	 * Shared by every thread through getConnection and killConnection, which synchronize on the
	 * Api class; it is built with the argument 5.
	 */
	private static SocketPool mPool = new SocketPool(5);
	
	/**
	 * Marks the socket used while still holding the lock, so no other thread is handed the same one.
	 */
	public static synchronized AuthorizableSocket getConnection() throws IOException{
			// Runs inside the class-level lock, so checkout and marking as used happen as one step
			// for concurrent callers.
			AuthorizableSocket s = mPool.getConnection();
			s.setUsed(true);
			return s;
	}
	
	/**
	 * Holds the same class lock as getConnection, so a kill cannot run in the middle of a
	 * checkout.
	 */
	public static synchronized void killConnection() throws IOException{
		mPool.killConnection();
	}
	
    /**
     * Performs one request and reply on an already-connected socket: wrap msg in a Packet, write
     * it with a length prefix, read one length-prefixed Packet back, and parse its buffer. Only
     * this method touches the socket streams, and it assumes no other thread uses the socket at
     * the same time, which the used flag from getConnection provides.
     */
    private static Message sendMessageReal(Socket s, Function func,
                                          Message msg, Class<? extends Message> expectedClass) throws IOException {
        // The version comes from the generated enum's constants, so the client's protocol version
        // is fixed when it is built.
        Version version = new Version.Builder()
                .major(Version.Value.MAJOR.getValue())
                .minor(Version.Value.MINOR.getValue())
                .build();

        // The Packet carries the function code that routes the request on the server; the request
        // message itself travels serialized inside buffer.
        Packet packet = new Packet.Builder()
                .version(version)
                .type(Packet.Type.REQUEST)
                .function(func)
                .buffer(ByteString.of(msg.toByteArray(), 0, msg.getSerializedSize()))
                .build();

        // Logs the whole request, including password fields on login and registration requests.
        AppLog.d(TAG, "request: " + msg.toString());

        DataOutputStream stream = new DataOutputStream(s.getOutputStream());
        // Frame size is the packet length plus 4 header bytes; for a 37-byte packet the array is
        // 41 bytes, with the length 37 in the first four.
        ByteBuffer bb = ByteBuffer.allocate(packet.getSerializedSize() + 4);
        // Big-endian matches DataInputStream.readInt on the reading side, so both directions use
        // the same length format.
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(packet.getSerializedSize());
        bb.put(packet.toByteArray());
        // The frame goes out in one write call, so no partial frame is left between a header write
        // and a body write.
        stream.write(bb.array());

        DataInputStream inputStream = new DataInputStream(s.getInputStream());

        // readInt blocks until four bytes arrive and throws EOFException if the stream ends first;
        // a socket read timeout surfaces here or in readFully as SocketTimeoutException.
        int size = inputStream.readInt();
        // A negative length is refused before it reaches the array allocation below.
        if (size < 0) {
            throw new IOException("invalid packet size: " + size);
        }

        Wire w = new Wire();

        // The buffer is sized straight from the server's header, so a large header value means an
        // allocation of that size.
        byte[] data = new byte[size];

        // readFully keeps reading until exactly size bytes have arrived, so a reply split across
        // TCP segments is reassembled, and a stream that ends early raises EOFException.
        inputStream.readFully(data);

        Packet packetReceived = w.parseFrom(data, Packet.class);

        // An ERROR packet carries a Status instead of the expected message; its text becomes the
        // IOException message, and sendMessage then closes the socket and rethrows it.
        if (packetReceived.type == Packet.Type.ERROR) {
        	Status status = w.parseFrom(packetReceived.buffer.toByteArray(), Status.class);
        	AppLog.d(TAG, "error:" + packetReceived.toString());
        	throw new IOException(status.message);
        } else {
        	// Any other packet type is parsed as expectedClass, so callers can cast the result to
        	// the response type they passed in.
        	Message msgResult = w.parseFrom(packetReceived.buffer.toByteArray(), expectedClass);
        	AppLog.d(TAG, "response:" + msgResult.toString());
        	return msgResult;
        }
    }

	/**
	 * Entry point for the reflective dump, starting with no indentation.
	 */
	public static String formatMessage( Message msg ) {
		return formatMessage(msg, 0);
	}

	/**
	 * Prints every public field of msg by reflection, one field per line. getFields also returns
	 * public static fields, so class-level constants appear alongside instance values. The class
	 * name is appended with no newline, so the first field shares its line.
	 */
	public static String formatMessage( Message msg, int nestedness ) {
		Class msgClass = msg.getClass();
		Field[] fields = msgClass.getFields();
		StringBuilder builder = new StringBuilder();
		builder.append(msg.getClass().getSimpleName());
		for( Field f : fields ) {
			try {
				Object o = f.get(msg);
				// Indents each field line by nestedness spaces; top-level fields get 0, fields of
				// a nested message get 4, and one level deeper gets 8.
				for( int i = 0; i < nestedness; ++i ) {
					builder.append(" ");
				}
				builder.append(f.getName() + ": ");
				// Recurses only when the declared field type is a Message and the value is
				// non-null; lists of messages and other values fall through to toString.
				if( o != null && Message.class.isAssignableFrom(f.getType()) ) {
					builder.append(formatMessage((Message) o, nestedness + 4));
				} else if( o == null ) {
					builder.append("null");
				} else {
					builder.append(o.toString());
				}
				builder.append("\n");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	/**
	 * Gives every API call a pooled socket, automatic login and retry on timeouts. A
	 * SocketTimeoutException costs one of 10 attempts and the loop tries again; any other
	 * IOException, including server ERROR packets and failed logins, closes the socket and is
	 * rethrown at once. After 10 timeouts in a row it throws a SocketTimeoutException with the
	 * localized connection-failure text.
	 */
	public static Message sendMessage(Function func,
			Message msg, Class<? extends Message> expectedClass) throws IOException {

		int retry = 10;
		while ( retry > 0 ) {
            Log.d(TAG, "sendMessage " + func.toString() + " retry " + retry);
            // A new socket is borrowed on each attempt, because a timed-out socket has already
            // been closed in the catch below.
            AuthorizableSocket s = getConnection();
            try {
                // Credentials are reloaded on every attempt, so a login or logout saved elsewhere
                // takes effect on the next call.
                UserCredentials uc = UserCredentials.load(KrvdApplication.getInstance().getApplicationContext());

                // Logs in on this socket before the real request only when the socket has not been
                // authorized yet, the call is not one of the three that work without a session,
                // and stored, non-anonymous credentials exist. Authorization is tracked per
                // socket, so each pooled socket logs in once and later calls on it skip this
                // block.
                if (!s.isAuthorized()
                        && func != Function.FUNC_USER_LOGIN
                        && func != Function.FUNC_USER_REGISTRATION
                        && func != Function.FUNC_RANDOM_NAME
                        // skipping login for anonymous users
                        && uc.getWasSet()
                        && !uc.getIsAnonymous()
                ) {
                    User.Builder userBuilder = new User.Builder();
                    // Empty strings are left out of the builder, so those fields are not sent;
                    // with no password the device id alone is sent.
                    if (!TextUtils.isEmpty(uc.getPassword())) {
                        userBuilder.password(uc.getPassword());
                    }
                    if (!TextUtils.isEmpty(AppUtils.getDeviceId())) {
                        userBuilder.device_id(AppUtils.getDeviceId());
                    }

                    String username = uc.getUsername();

                    if( Patterns.EMAIL_ADDRESS.matcher(username).matches() ) {
                        userBuilder.email(username);
                    } else {
                        userBuilder.name(username);
                    }

                    User user = userBuilder.build();

                    UserLoginRequest loginRequest = new UserLoginRequest.Builder()
                            .user(user)
                            .build();

                    // The login goes through sendMessageReal on the same socket, not through
                    // sendMessage, so it neither recurses nor borrows a second socket, and the
                    // session it opens belongs to this socket.
                    UserLoginResponse loginResponse = (UserLoginResponse) sendMessageReal(
                            s,
                            Function.FUNC_USER_LOGIN,
                            loginRequest,
                            UserLoginResponse.class
                    );

                    // The flag is set only on success; a rejected login throws, the catch below
                    // closes the socket, and the caller gets the server's message.
                    if( loginResponse.status.success ) {
                        s.setAuthorized(true);
                    } else {
                        throw new IOException( loginResponse.status.message );
                    }

                    // A missing woman field counts as false.
                    boolean woman = loginResponse.user.woman != null && loginResponse.user.woman;

                    // Each of the three profile values is saved only when it differs from the
                    // stored one, so an unchanged profile causes no writes.
                    if (uc.getIsWoman() != woman) {
                        uc.setIsWoman(woman);
                        uc.save();
                    }

                    // Level and rating are synced only when the reply carries attributes.
                    if (loginResponse.user.attributes != null
                            && uc.getLevel() != loginResponse.user.attributes.level) {
                        uc.setLevel(loginResponse.user.attributes.level);
                        uc.save();
                    }

                    if (loginResponse.user.attributes != null
                            && uc.getKarma() != loginResponse.user.attributes.rating) {
                        uc.setKarma(loginResponse.user.attributes.rating);
                        uc.save();
                    }
                }

                // Sends the caller's request on the same socket, now logged in when the block
                // above ran.
                return sendMessageReal(
                        s,
                        func,
                        msg,
                        expectedClass
                );
            } catch (SocketTimeoutException ste) {
                // Timeouts are caught before the general IOException handler because
                // SocketTimeoutException is a subclass of it; only this branch lets the loop go
                // on.
                --retry;
                // A timed-out socket may still receive the late reply, so it is closed and not
                // reused for the next attempt.
                s.close(); // kill the socket
                ste.printStackTrace();
            } catch( IOException ioe ) {
                // Also covers ERROR packets and failed logins, so a server-reported error closes
                // the connection as well.
                s.close(); // kill the socket
                ioe.printStackTrace();
                throw ioe;
            } finally {
                // Runs on success, timeout and error alike, releasing the socket for the next
                // getConnection.
                s.setUsed(false);
            }
        }
        // Reached only after all 10 attempts timed out.
        throw new SocketTimeoutException( KrvdApplication.getInstance().getString(R.string.txt_api_cant_connect) );
	}

	/**
	 * Selector with only active set, asking the server to include that nested part with no paging
	 * values.
	 */
	public static Fetch on() {
		return new Fetch.Builder().active(true).build();
	}

	/**
	 * Paging that starts at offset with no limit set; from(20) skips the first 20 entries.
	 */
	public static Fetch from( int offset ) {
		return new Fetch.Builder().active(true).offset( offset ).build();
	}

	/**
	 * from(20, 10) asks for entries 20 to 29.
	 */
	public static Fetch from( int offset, int limit ) {
		return new Fetch.Builder().active( true ).offset( offset ).limit( limit ).build();
	}

	/**
	 * Sends limit 0 explicitly; used here for whole comment and post lists and for getAllTags.
	 */
	public static Fetch all() {
		return new Fetch.Builder().active(true).limit(0).build();
	}

    /**
     * first(8) is the same as from(0, 8): the first eight entries.
     */
    public static Fetch first ( int limit ) {
        return Api.from( 0, limit );
    }

	/**
	 * Signs in with a name or email and either a password or, when the password is empty, the
	 * device id. Because the function is FUNC_USER_LOGIN, sendMessage skips its own automatic
	 * login, and the attributes selector asks for the user's attributes in the reply.
	 */
	public static UserLoginResponse login( String username, String password ) throws IOException {
		User.Builder userBuilder = new User.Builder();

		if( Patterns.EMAIL_ADDRESS.matcher(username).matches() ) {
			userBuilder.email(username);
		} else {
			userBuilder.name( username );
		}

		// TextUtils.isEmpty treats null and "" alike, so both switch to device-id login.
		if( TextUtils.isEmpty( password ) ) {
			userBuilder.device_id( AppUtils.getDeviceId() );
		} else {
			userBuilder.password( password );
		}

		User user = userBuilder.build();

		UserFetch userFetch = new UserFetch.Builder()
			.attributes(Api.on())
			.build();

		UserLoginRequest request = new UserLoginRequest.Builder()
			.user(user)
			.fetch(userFetch)
			.build();

		// Runs through sendMessage, so the response is returned even when status reports failure;
		// this method does not mark the socket authorized, only the automatic login in sendMessage
		// does.
		return (UserLoginResponse) sendMessage(Function.FUNC_USER_LOGIN, request, UserLoginResponse.class);
	}

	/**
	 * Registration also skips the automatic login in sendMessage; all of the given fields are sent
	 * as they are, with no email check on the username.
	 */
	public static UserRegistrationResponse register(String username, String password, String email,
		boolean isWoman, String deviceID) throws IOException {

		// Only the language code of the device locale is sent, for example "ru" for a Russian
		// locale, without the country part.
		User.Attributes attributes = new User.Attributes.Builder()
			.lang(Locale.getDefault().getLanguage())
			.build();

		User user = new User.Builder()
			.name(username)
			.password(password)
			.email(email)
			.woman(isWoman)
			.device_id(deviceID)
			.attributes(attributes)
			.build();

		UserFetch userFetch = new UserFetch.Builder()
			.attributes(Api.on())
			.build();

		UserRegistrationRequest request = new UserRegistrationRequest.Builder()
			.user(user)
			.fetch(userFetch)
			.build();

		return (UserRegistrationResponse)sendMessage(Function.FUNC_USER_REGISTRATION, request, UserRegistrationResponse.class);
	}

    /**
     * Requests one 10-entry page of posts around lat and lon; offset counts entries, so offset 20
     * asks for the third page.
     */
    public static PostFeedResponse getPostFeed( int offset, PostFeedRequest.Type type, String key, Double lat, Double lon ) throws IOException {
        Log.d(TAG, "getPostFeed with offset = " + offset );
        // Boxed Double parameters let a caller pass null coordinates through to the builder.
        Geo geo = new Geo.Builder().lat(lat).lon(lon).build();

        PostFeedRequest request = new PostFeedRequest.Builder()
            .location(geo)
			.lang(AppUtils.getLanguages())
			.paging( Api.from( offset, 10 ) )
            .type(type)
			.key(key)
			.build();
        return (PostFeedResponse)sendMessage(Function.FUNC_POST_FEED, request, PostFeedResponse.class);
    }

	/**
	 * Same 10-entry paging as the overload above, but with no location or language fields.
	 */
	public static PostFeedResponse getPostFeed( int offset, PostFeedRequest.Type type, String key ) throws IOException {
		AppLog.d(TAG, "getPostFeed with offset = " + offset);

		PostFeedRequest request = new PostFeedRequest.Builder()
			.paging(Api.from(offset, 10))
			.type(type)
			.key(key)
			.build();
		return (PostFeedResponse) sendMessage(Function.FUNC_POST_FEED, request, PostFeedResponse.class);
	}

	/**
	 * Passes a caller-built request straight through; the caller chooses paging and fetch options.
	 */
	public static ItemFeedResponse getItemFeed( ItemFeedRequest req ) throws IOException {
		return (ItemFeedResponse)sendMessage(Function.FUNC_ITEM_FEED, req, ItemFeedResponse.class);
	}

	public static ItemRangeResponse getItemRange( ItemRangeRequest req ) throws IOException {
		return (ItemRangeResponse)sendMessage(Function.FUNC_ITEM_RANGE, req, ItemRangeResponse.class);
	}

	/**
	 * The empty ItemFetch asks for no nested parts, only the item itself.
	 */
	public static ItemResponse getItem( Integer id ) throws IOException {
		Item item = new Item.Builder()
			.id(id)
			.build();

		ItemFetch ifetch = new ItemFetch.Builder()
			.build();

		ItemRequest request = new ItemRequest.Builder()
			.command( Command.COMMAND_RETRIEVE )
			.item( item )
			.fetch( ifetch )
			.build();

		return (ItemResponse)sendMessage(Function.FUNC_ITEM, request, ItemResponse.class);
	}

	/**
	 * Posts are requested with Api.all(), so the whole list comes in one reply.
	 */
	public static ItemResponse getItemWithPosts( Integer id ) throws IOException {
		Item item = new Item.Builder()
			.id(id)
			.build();

		ItemFetch ifetch = new ItemFetch.Builder()
			.posts( Api.all() )
			.build();

		ItemRequest request = new ItemRequest.Builder()
			.command( Command.COMMAND_RETRIEVE )
			.item( item )
			.fetch( ifetch )
			.build();

		return (ItemResponse)sendMessage(Function.FUNC_ITEM, request, ItemResponse.class);
	}

	/**
	 * Retrieves one post with its item and its whole comment list.
	 */
	public static PostResponse getPost( Integer id ) throws IOException {
        AppLog.d(TAG, "getting comments in getPost" );
		Post post = new Post.Builder()
			.id( id )
			.build();

		PostFetch pfetch = new PostFetch.Builder()
			.item( Api.on() )
			.comments( Api.all() )
			.build();

		PostRequest request = new PostRequest.Builder()
			.command( Command.COMMAND_RETRIEVE )
			.post( post )
			.fetch( pfetch )
			.build();

		return (PostResponse)sendMessage(Function.FUNC_POST, request, PostResponse.class);
	}

	/**
	 * Splits tagsStr on runs of whitespace, so "park  river" gives two tags. A leading space
	 * produces an empty first token, and an empty string gives one tag with an empty title.
	 */
	public static PostResponse createPost( Integer userId, String text, String tagsStr ) throws IOException {
		List <Tag> ltags = new ArrayList <> ();
		for( String tag : tagsStr.split( "\\s+" ) ) {
			ltags.add(new Tag.Builder().title(tag).build());
		}

		User user = new User.Builder()
			.id( userId )
			.build();

		// Only the user id is set on the nested user, which the server uses to attach the post to
		// that user.
		Post post = new Post.Builder()
			.type( Post.Type.POST_FACT )
			.text( text )
			.user(user)
			.tags( ltags )
			.build();

		PostRequest request = new PostRequest.Builder()
			.command( Command.COMMAND_CREATE )
			.post( post )
			.build();

		return (PostResponse)sendMessage(Function.FUNC_POST, request, PostResponse.class);
	}

	/**
	 * Creates an item that has only its location set.
	 */
	public static ItemResponse createItem( Geo geo ) throws IOException {
		Item item = new Item.Builder()
			.geo( geo )
			.build();

		ItemRequest request = new ItemRequest.Builder()
			.command( Command.COMMAND_CREATE )
			.item( item )
			.build();

		return (ItemResponse)sendMessage(Function.FUNC_ITEM, request, ItemResponse.class);
	}

	/**
	 * Creates a post, a new item and its photo in two requests. The photo upload goes first and
	 * carries a geo-only item, and the item that comes back with the media response is the one the
	 * post is then linked to. If the upload status fails, no post is sent.
	 */
	public static PostResponse createPostWithItem(
		Integer userId, String caption, String postText, Geo geo, String[] tagsStr, Uri fileUri, Geo mediaPosition )
		throws IOException {
		/*
		 * creating item
		 */
		Item item = new Item.Builder()
			.geo(geo)
			.build();

		// Uploads the file and creates the item in one request; the item selector in createMedia
		// brings the created item back in the reply.
		MediaResponse mediaResp = createMedia( fileUri, item, mediaPosition );

		// Server-side failure with a normal reply becomes an IOException here; transport errors
		// have already been thrown by sendMessage.
		if( !mediaResp.status.success ) {
			throw new IOException(mediaResp.status.message);
		} else {
			item = mediaResp.media.item;
			// Rebuilds the item with only the server-assigned id plus the caption, so the post
			// request carries no copy of the geo data.
			item = new Item.Builder()
					.id( item.id )
					.caption( caption )
					.build();
		}

        /*
         * setting up tags
         */
        List <Tag> ltags = new ArrayList<>();
        // Tags arrive already split here, unlike createPost; each array entry becomes one tag as
        // given.
        for( String tag : tagsStr ) {
            ltags.add(new Tag.Builder().title(tag).build());
        }

		/*
		 * creating post
		 */
		Media media = new Media.Builder()
			.id( mediaResp.media.id )
			.build();

		User user = new User.Builder()
			.id( userId )
			.build();

		Post post = new Post.Builder()
            .type( Post.Type.POST_FACT )
			.text(postText)
			.user(user)
			.tags(ltags)
			.item(item)
			.media(media)
			.build();

		// The second request may go out on a different pooled socket than the upload, since each
		// sendMessage call borrows its own.
		PostRequest postReq = new PostRequest.Builder()
			.command(Command.COMMAND_CREATE)
			.post(post)
			.build();

		return (PostResponse)sendMessage(Function.FUNC_POST, postReq, PostResponse.class);
	}

	/**
	 * Same two-step flow as createPostWithItem, but the photo is attached to an existing item
	 * given by itemId.
	 */
	public static PostResponse createPostWithItemId(
		Integer userId, String caption, String postText, int itemId, String[] tagsStr, Uri fileUri, Geo mediaPosition )
		throws IOException {
		/*
		 * creating item
		 */
		Item item = new Item.Builder()
			.id( itemId )
			.build();

		MediaResponse mediaResp = createMedia( fileUri, item, mediaPosition );

		if( !mediaResp.status.success ) {
			throw new IOException(mediaResp.status.message);
		}
		// The item id is taken from the upload reply rather than from itemId.
		item = mediaResp.media.item;
		item = new Item.Builder()
				.id( item.id )
				.caption(caption)
				.build();

		/*
		 * setting up tags
		 */
		List <Tag> ltags = new ArrayList<>();
		for( String tag : tagsStr ) {
			ltags.add(new Tag.Builder().title(tag).build());
		}

		/*
		 * creating post
		 */
		Media media = new Media.Builder()
			.id( mediaResp.media.id )
			.build();

		User user = new User.Builder()
			.id( userId )
			.build();

		Post post = new Post.Builder()
				.type( Post.Type.POST_FACT )
				.text(postText)
				.user(user)
				.tags(ltags)
				.item(item)
				.media(media)
				.build();

		PostRequest postReq = new PostRequest.Builder()
				.command(Command.COMMAND_CREATE)
				.post(post)
				.build();

		return (PostResponse) sendMessage(Function.FUNC_POST, postReq, PostResponse.class);
	}


	/**
	 * Wraps each id in a FeedUnit of the given entity type, keeping the collection's iteration
	 * order; an empty collection yields an empty list.
	 */
	private static List<FeedUnit> feedUnitsFromIds( Collection<Integer> ids, Entity type ) {
		List <FeedUnit> funits = new ArrayList <> ();

		for( Integer id : ids ) {
			funits.add(new FeedUnit.Builder()
				.id(id)
				.type(type)
				.build());
		}

		return funits;
	}

	/**
	 * Fetches posts by id together with their user, item, tags and media.
	 */
	public static PostListResponse getPostList( Collection<Integer> ids ) throws IOException {
		PostListRequest request = new PostListRequest.Builder()
			.units(feedUnitsFromIds(ids, Entity.ENTITY_POST))
			.fetch(new PostFetch.Builder()
				.user( Api.on() )
				.item( Api.on() )
				.tags( Api.on() )
				.media( Api.on() )
				.build())
			.build();

		return (PostListResponse)sendMessage(Function.FUNC_POST_LIST, request, PostListResponse.class);
	}

	/**
	 * Like getPostWithUser, but also fetches the whole comment list.
	 */
	public static PostResponse getPostWithComments( int id ) throws IOException {
        Log.d( TAG, "getting comments in getPostListWithComments" );
		Post post = new Post.Builder()
			.id( id )
			.build();

		PostRequest postRequest = new PostRequest.Builder()
			.post( post )
			.command( Command.COMMAND_RETRIEVE )
			.fetch(new PostFetch.Builder()
				.user( Api.on() )
				.item( Api.on() )
				.tags( Api.on() )
				.media( Api.on() )
				.comments( Api.all() )
				.build())
			.build();

		return (PostResponse)sendMessage( Function.FUNC_POST, postRequest, PostResponse.class );
	}

	public static PostResponse getPostWithUser( int id ) throws IOException {
		Log.d(TAG, "getting comments in getPostListWithComments");
		Post post = new Post.Builder()
			.id( id )
			.build();

		PostRequest postRequest = new PostRequest.Builder()
			.post( post )
			.command(Command.COMMAND_RETRIEVE)
			.fetch(new PostFetch.Builder()
				.user(Api.on())
				.item(Api.on())
				.tags(Api.on())
				.media(Api.on())
				.build())
			.build();

		return (PostResponse)sendMessage(Function.FUNC_POST, postRequest, PostResponse.class);
	}

	/**
	 * Sends count through Api.from, which sets it as the offset of the comment list.
	 */
	public static PostResponse getPostWithSomeComments( int id, int count ) throws IOException {
        Log.d(TAG, "getting comments in getPostListWithComments");
        Post post = new Post.Builder()
			.id( id )
			.build();

        PostRequest postRequest = new PostRequest.Builder()
			.post( post )
			.command(Command.COMMAND_RETRIEVE)
			.fetch(new PostFetch.Builder()
				.user(Api.on())
				.item(Api.on())
				.tags(Api.on())
				.media(Api.on())
				.comments(Api.from(count))
				.build())
			.build();

        return (PostResponse) sendMessage(Function.FUNC_POST, postRequest, PostResponse.class);
    }

	/**
	 * Pages comments of one post by offset; key is passed to the server unchanged.
	 */
	public static CommentFeedResponse getCommentFeed( int postId, String key, int offset ) throws IOException {
		CommentFeedRequest request = new CommentFeedRequest.Builder()
			.key(key)
			.paging( Api.from( offset ) )
			.post_id( postId )
			.build();

		return (CommentFeedResponse) sendMessage( Function.FUNC_COMMENT_FEED, request, CommentFeedResponse.class );
	}

	/**
	 * The ids are copied into a new ArrayList, so the caller's collection is not held by the
	 * request.
	 */
	public static CommentListResponse getCommentList( Collection<Integer> ids ) throws IOException {
		CommentListRequest request = new CommentListRequest.Builder()
			.ids(new ArrayList<>(ids))
			.fetch(
				new CommentFetch.Builder()
					.user( Api.on() )
					.build()
			)
			.build();

		return (CommentListResponse) sendMessage( Function.FUNC_COMMENT_LIST, request, CommentListResponse.class );
	}

    /**
     * Sends the app's language list with the ids; the empty ItemFetch asks for no nested parts.
     */
    public static ItemListResponse getItemList( Collection<Integer> ids ) throws IOException {
        ItemListRequest request = new ItemListRequest.Builder()
            .ids(new ArrayList<>(ids))
            .lang(AppUtils.getLanguages())
            .fetch(
				new ItemFetch.Builder()
					.build()
			)
            .build();

        return (ItemListResponse) sendMessage( Function.FUNC_ITEM_LIST, request, ItemListResponse.class );
    }

	/**
	 * from(0, 1) limits each item's post list to its first entry.
	 */
	public static ItemListResponse getItemListWithPost( Collection<Integer> ids ) throws IOException {
		ItemListRequest request = new ItemListRequest.Builder()
			.ids( new ArrayList<>(ids) )
			.fetch(
				new ItemFetch.Builder()
					.posts( Api.from( 0, 1 ) )
					.build()
			)
			.build();

		return (ItemListResponse) sendMessage( Function.FUNC_ITEM_LIST, request, ItemListResponse.class );
	}

	/**
	 * Asks for the best post of each given item, along with the post's user, item, tags and media.
	 */
	public static PostBestResponse getTopRatedPost(List<Item> list) throws IOException{
		PostBestRequest request = new PostBestRequest.Builder()
			.items( list )
			.fetch(
				new PostFetch.Builder()
					.user( Api.on() )
					.item( Api.on() )
					.tags( Api.on() )
					.media( Api.on() )
					.build()
			)
			.build();

		return (PostBestResponse)sendMessage(Function.FUNC_POST_BEST, request, PostBestResponse.class);
	}

	/**
	 * Single-item variant with no fetch selector, so none of the nested parts are requested.
	 */
	public static PostBestResponse getTopRatedPost(int itemID) throws IOException{
		ArrayList<Item> items = new ArrayList<Item>();
		items.add(new Item.Builder().id(itemID).build());

		PostBestRequest request = new PostBestRequest.Builder().items(items).build();
		return (PostBestResponse)sendMessage(Function.FUNC_POST_BEST, request, PostBestResponse.class);
	}

	/**
	 * Converts ids to id-only items in iteration order; also sends no fetch selector.
	 */
	public static PostBestResponse getPostBestForIds(Collection<Integer> itemIds) throws IOException{
		List<Item> items = new ArrayList<>();

		for(Integer id: itemIds){
			items.add(new Item.Builder().id(id).build());
		}

		PostBestRequest request = new PostBestRequest.Builder().items(items).build();
		return (PostBestResponse)sendMessage(Function.FUNC_POST_BEST, request, PostBestResponse.class);
	}

	/**
	 * Reads the whole file into memory; the length is read once and cast to int, and the stream is
	 * closed in finally even if the read throws.
	 */
	private static ByteString readFile( File file ) throws IOException {
		FileInputStream in = new FileInputStream( file );
		try {
			return ByteString.read( in, (int)file.length() );
		} finally {
			in.close();
		}
	}

	/**
	 * Uploads a photo tied to item and returns the reply, created item included. Precondition:
	 * fileUri.getPath() must name a readable local file, because that path is opened directly.
	 */
	public static MediaResponse createMedia( Uri fileUri, Item item, Geo position ) throws IOException {
		// Only the URI's path component is used, so a content-scheme URI does not map to a file
		// here.
		File pictureFile = new File( fileUri.getPath() );
		Log.d(TAG, "sending photo to server, file length is " + pictureFile.length() );
		ByteString data = readFile( pictureFile );
		Log.d(TAG, "sending photo to server, data length is " + data.size() );

		// The file's bytes travel inside the request, so a large photo makes an equally large
		// single frame.
		Media media = new Media.Builder()
			.content( data )
			.position( position )
			.item( item )
			.build();

		MediaRequest request = new MediaRequest.Builder()
			.media( media )
			.fetch( new MediaFetch.Builder()
				.item( Api.on() )
				.build()
			)
			.build();

		return (MediaResponse)sendMessage(Function.FUNC_MEDIA, request, MediaResponse.class);
	}

	/**
	 * Same request as getCommentList, with the fields set in a different order.
	 */
	public static CommentListResponse getCommentsList( Collection<Integer> ids ) throws IOException {
        Log.d(TAG, "getting comments in getCommentsList" );

		CommentListRequest req = new CommentListRequest.Builder()
			.fetch(new CommentFetch.Builder()
				.user( Api.on() )
				.build())
			.ids( new ArrayList <Integer> (ids) )
			.build();

		return (CommentListResponse) sendMessage(Function.FUNC_COMMENT_LIST, req, CommentListResponse.class);
    }

	/**
	 * Links the comment to the post and the author by id only.
	 */
	public static CommentResponse createComment( int userId, int postId, String text ) throws IOException {
		Post post = new Post.Builder()
			.id(postId)
			.build();

		User user = new User.Builder()
			.id(userId)
			.build();

		Comment comment = new Comment.Builder()
			.post(post)
			.text(text)
			.user(user)
			.build();

        Log.d(TAG, "createComment " + comment.toString());

		CommentRequest request = new CommentRequest.Builder()
			.command(Command.COMMAND_CREATE)
			.comment(comment)
			.build();

		return (CommentResponse)sendMessage(Function.FUNC_COMMENT, request, CommentResponse.class);
	}

	/**
	 * Votes for real; getVotePostPrice sends the same request with check_price set.
	 */
	public static PostVoteResponse votePost( int postId, boolean up ) throws IOException {
		PostVoteRequest request = new PostVoteRequest.Builder()
			.id( postId )
			.up( up )
			.build();

		return (PostVoteResponse)sendMessage(Function.FUNC_POST_VOTE, request, PostVoteResponse.class);
	}

	/**
	 * Real comment vote; the price-check variant is getVoteCommentPrice.
	 */
	public static CommentVoteResponse voteComment( int commentId, boolean up ) throws IOException {
		CommentVoteRequest request = new CommentVoteRequest.Builder()
			.id( commentId )
			.up( up )
			.build();

		return (CommentVoteResponse)sendMessage(Function.FUNC_COMMENT_VOTE, request, CommentVoteResponse.class);
	}

	/**
	 * Asks for each user's attributes, in the order of the given ids.
	 */
	public static UserListResponse getUserList( Collection<Integer> ids ) throws IOException {
		UserListRequest request = new UserListRequest.Builder()
			.ids(new ArrayList<Integer>(ids))
			.fetch(new UserFetch.Builder()
				.attributes(Api.on())
				.build())
			.build();

		return (UserListResponse)sendMessage(Function.FUNC_USER_LIST, request, UserListResponse.class);
	}

	/**
	 * Fetches every post of each user through Api.all(), but not their attributes.
	 */
	public static UserListResponse getUserListWithPosts( Collection<Integer> ids ) throws IOException {
		UserListRequest request = new UserListRequest.Builder()
			.ids( new ArrayList<Integer>(ids) )
			.fetch(new UserFetch.Builder()
				.posts(Api.all())
					.build())
            .build();

		return (UserListResponse)sendMessage(Function.FUNC_USER_LIST, request, UserListResponse.class);
	}

	/**
	 * Reads one user's profile with attributes.
	 */
	public static UserResponse retrieveUser( int userId ) throws IOException {
		User user = new User.Builder()
			.id(userId)
			.build();

		UserRequest request = new UserRequest.Builder()
			.command(Command.COMMAND_RETRIEVE)
			.user(user)
			.fetch(new UserFetch.Builder()
				.attributes( Api.on() )
				.build()
			)
			.build();

		return (UserResponse)sendMessage(Function.FUNC_USER, request, UserResponse.class);
	}

	/**
	 * The caller builds the User to send; only the fields it sets go in the request.
	 */
	public static UserResponse updateUser( User user ) throws IOException {
		UserRequest userReq = new UserRequest.Builder()
			.command( Command.COMMAND_UPDATE )
			.user( user )
			.build();

		return (UserResponse)sendMessage(Function.FUNC_USER, userReq, UserResponse.class);
	}


	/**
	 * Reads one subscription by id along with its user, person, item and tag.
	 */
	public static SubscriptionResponse retrieveSubscription( int id )
		throws IOException {
		Subscription subscription = new Subscription.Builder()
			.id( id )
			.build();

		SubscriptionRequest request = new SubscriptionRequest.Builder()
			.command( Command.COMMAND_RETRIEVE )
			.subscription( subscription )
			.fetch(new SubscriptionFetch.Builder()
				.user( Api.on() )
				.person(Api.on())
				.item(Api.on())
				.tag(Api.on())
				.build())
			.build();

		return (SubscriptionResponse)sendMessage(Function.FUNC_SUBSCRIPTION, request, SubscriptionResponse.class);
	}

	/**
	 * Create and delete for a subscription carry the same body; the Command field alone tells them
	 * apart.
	 */
	public static SubscriptionResponse setItemSubscription( int itemId ) throws IOException {
		Item item = new Item.Builder()
			.id(itemId)
			.build();

		Subscription subscription = new Subscription.Builder()
			.item(item)
			.target(Entity.ENTITY_ITEM)
			.build();

		SubscriptionFetch sfetch = new SubscriptionFetch.Builder()
			.item( Api.on() )
			.build();
		SubscriptionRequest request = new SubscriptionRequest.Builder()
			.command(Command.COMMAND_CREATE)
			.subscription(subscription)
			.fetch( sfetch )
			.build();

		return (SubscriptionResponse)sendMessage(Function.FUNC_SUBSCRIPTION, request, SubscriptionResponse.class);
	}

	/**
	 * Deletes by target item, not by subscription id; see unsetSubscription for deleting by id.
	 */
	public static SubscriptionResponse unsetItemSubscription( int itemId ) throws IOException {
		Item item = new Item.Builder()
			.id(itemId)
			.build();

		Subscription subscription = new Subscription.Builder()
			.item(item)
			.target(Entity.ENTITY_ITEM)
			.build();

		SubscriptionFetch sfetch = new SubscriptionFetch.Builder()
			.item( Api.on() )
			.build();
		SubscriptionRequest request = new SubscriptionRequest.Builder()
			.command( Command.COMMAND_DELETE )
			.fetch( sfetch )
			.subscription( subscription )
			.build();

		return (SubscriptionResponse)sendMessage(Function.FUNC_SUBSCRIPTION, request, SubscriptionResponse.class);
	}

	/**
	 * Tag subscriptions are keyed by title, not id.
	 */
	public static SubscriptionResponse setTagSubscription( String title ) throws IOException {
		Tag tag = new Tag.Builder()
			.title(title)
			.build();

		Subscription subscription = new Subscription.Builder()
			.tag(tag)
			.target(Entity.ENTITY_TAG)
			.build();

		SubscriptionFetch sfetch = new SubscriptionFetch.Builder()
			.tag( Api.on() )
			.build();
		SubscriptionRequest request = new SubscriptionRequest.Builder()
			.command( Command.COMMAND_CREATE )
			.fetch( sfetch )
			.subscription( subscription )
			.build();

		return (SubscriptionResponse)sendMessage(Function.FUNC_SUBSCRIPTION, request, SubscriptionResponse.class);
	}

	/**
	 * Mirror of setTagSubscription with COMMAND_DELETE.
	 */
	public static SubscriptionResponse unsetTagSubscription( String title ) throws IOException {
		Tag tag = new Tag.Builder()
			.title(title)
			.build();

		Subscription subscription = new Subscription.Builder()
			.tag(tag)
			.target(Entity.ENTITY_TAG)
			.build();

		SubscriptionFetch sfetch = new SubscriptionFetch.Builder()
			.tag( Api.on() )
			.build();
		SubscriptionRequest request = new SubscriptionRequest.Builder()
			.command( Command.COMMAND_DELETE )
			.fetch( sfetch )
			.subscription( subscription )
			.build();

		return (SubscriptionResponse)sendMessage(Function.FUNC_SUBSCRIPTION, request, SubscriptionResponse.class);
	}

	/**
	 * A person subscription targets a user through the person field, not the user field.
	 */
	public static SubscriptionResponse setPersonSubscription( int personId ) throws IOException {
		User user = new User.Builder()
			.id(personId)
			.build();

		Subscription subscription = new Subscription.Builder()
			.person(user)
			.target(Entity.ENTITY_USER)
			.build();

		SubscriptionFetch sfetch = new SubscriptionFetch.Builder()
			.person( Api.on() )
			.build();
		SubscriptionRequest request = new SubscriptionRequest.Builder()
			.command( Command.COMMAND_CREATE )
			.subscription(subscription)
			.fetch(sfetch)
			.build();

		return (SubscriptionResponse)sendMessage(Function.FUNC_SUBSCRIPTION, request, SubscriptionResponse.class);
	}

	/**
	 * Unlike the other delete calls, no fetch selector is sent.
	 */
	public static SubscriptionResponse unsetPersonSubscription(int personId) throws IOException {
		User user = new User.Builder()
			.id(personId)
			.build();

		Subscription subscription = new Subscription.Builder()
			.person(user)
			.target(Entity.ENTITY_USER)
			.build();

		SubscriptionRequest request = new SubscriptionRequest.Builder()
			.command( Command.COMMAND_DELETE )
			.subscription(subscription)
			.build();

		return (SubscriptionResponse)sendMessage(Function.FUNC_SUBSCRIPTION, request, SubscriptionResponse.class);
	}

	/**
	 * Deletes by subscription id and asks for the user, item and person to come back.
	 */
	public static SubscriptionResponse unsetSubscription( int id ) throws IOException{
		Subscription subscription = new Subscription.Builder()
			.id(id)
			.build();

		SubscriptionFetch sfetch = new SubscriptionFetch.Builder()
			.user( Api.on() )
			.item( Api.on() )
			.person( Api.on() )
			.build();
		SubscriptionRequest request = new SubscriptionRequest.Builder()
			.command( Command.COMMAND_DELETE )
			.fetch( sfetch )
			.subscription( subscription )
			.build();

		return (SubscriptionResponse)sendMessage(Function.FUNC_SUBSCRIPTION, request, SubscriptionResponse.class);
	}



	/**
	 * Suggestion search capped at the first eight matches.
	 */
	public static TagSearchResponse searchTags( String query ) throws IOException {
		TagSearchRequest request = new TagSearchRequest.Builder()
			.search( query )
			.paging( Api.first(8) )
			.build();

		return (TagSearchResponse)sendMessage(Function.FUNC_TAG_SEARCH, request, TagSearchResponse.class);
	}

	/**
	 * Same search with Api.all() paging instead of a cap.
	 */
	public static TagSearchResponse getAllTags( String query ) throws IOException {
		TagSearchRequest request = new TagSearchRequest.Builder()
				.search( query )
				.paging(Api.all())
				.build();

		return (TagSearchResponse)sendMessage(Function.FUNC_TAG_SEARCH, request, TagSearchResponse.class);
	}

	/**
	 * Prefix search for users, returning at most max entries from offset 0.
	 */
	public static UserFeedResponse getUserFeed( String prefix, int max ) throws IOException {
		UserFeedRequest request = new UserFeedRequest.Builder()
			.search(prefix)
			.paging(Api.first(max))
			.build();

		return (UserFeedResponse)sendMessage(Function.FUNC_USER_FEED, request, UserFeedResponse.class);
	}

	/**
	 * Prefix search for items, with the app's language list.
	 */
	public static ItemFeedResponse getItemFeed( String prefix, int max ) throws IOException {
		ItemFeedRequest request = new ItemFeedRequest.Builder()
			.search(prefix)
			.paging( Api.first(max) )
			.lang(AppUtils.getLanguages())
			.build();

		return (ItemFeedResponse)sendMessage(Function.FUNC_ITEM_FEED, request, ItemFeedResponse.class);
	}

	/**
	 * Sends only the confirmation type, without endpoint or user.
	 */
	public static ConfirmationResponse requestConfirmEmail() throws IOException {
		Confirmation confirmation = new Confirmation.Builder()
			.type(Confirmation.Type.CONFIRM_EMAIL)
			.build();

		ConfirmationRequest request = new ConfirmationRequest.Builder()
			.confirmation(confirmation)
			.build();

		return (ConfirmationResponse)sendMessage(Function.FUNC_CONFIRMATION, request, ConfirmationResponse.class);
	}

	/**
	 * Sends the address as the endpoint and the password on a nested user.
	 */
	public static ConfirmationResponse requestConfirmEmailPassword( String email, String password )
		throws IOException {
		User user = new User.Builder()
			.password(password)
			.build();

		Confirmation confirmation = new Confirmation.Builder()
			.user(user)
			.type(Confirmation.Type.CONFIRM_EMAIL)
			.endpoint(email)
			.build();

		ConfirmationRequest request = new ConfirmationRequest.Builder()
			.confirmation(confirmation)
			.build();

		return (ConfirmationResponse)sendMessage(Function.FUNC_CONFIRMATION, request, ConfirmationResponse.class);
	}

	/**
	 * Sends the address and the code the user entered.
	 */
	public static ConfirmationResponse requestConfirmEmailCode( String email, String code )
		throws IOException {
		Confirmation confirmation = new Confirmation.Builder()
			.type(Confirmation.Type.CONFIRM_EMAIL)
			.endpoint(email)
			.code(code)
			.build();

		ConfirmationRequest request = new ConfirmationRequest.Builder()
			.confirmation(confirmation)
			.build();

		return (ConfirmationResponse)sendMessage(Function.FUNC_CONFIRMATION, request, ConfirmationResponse.class);
	}

	/**
	 * Starts a reset for the given email; the code it produces is later sent to setPassword.
	 */
	public static PasswordResetResponse resetPassword( String email ) throws IOException {
		PasswordResetRequest request = new PasswordResetRequest.Builder()
			.email( email )
			.build();

		return (PasswordResetResponse)sendMessage(Function.FUNC_PASSWORD_RESET, request, PasswordResetResponse.class);
	}

	/**
	 * Finishes a reset: a CONFIRM_PASSWORD confirmation carries the code and the new password.
	 */
	public static ConfirmationResponse setPassword( String code, String password )	throws IOException {
		User user = new User.Builder()
			.password(password)
			.build();

		Confirmation confirmation = new Confirmation.Builder()
			.type(Confirmation.Type.CONFIRM_PASSWORD)
			.code(code)
			.user(user)
			.build();

		ConfirmationRequest request = new ConfirmationRequest.Builder()
			.confirmation(confirmation)
			.build();

		return (ConfirmationResponse)sendMessage(Function.FUNC_CONFIRMATION, request, ConfirmationResponse.class);
	}

	/**
	 * Sends the current and the new password; _new is the generated name for the field new, which
	 * is a Java keyword.
	 */
	public static PasswordChangeResponse setNewPassword( String oldpassword, String newpassword )
		throws IOException {

		PasswordChangeRequest request = new PasswordChangeRequest.Builder()
			._new( newpassword )
			.old( oldpassword )
			.build();

		return (PasswordChangeResponse)sendMessage(Function.FUNC_PASSWORD_CHANGE, request, PasswordChangeResponse.class);
	}

	public static QuestListResponse getQuestListByPositions(List<Geo> geos) throws IOException{
		QuestListRequest qlist = new QuestListRequest.Builder()
				.build();

		return (QuestListResponse)sendMessage(Function.FUNC_QUEST_LIST, qlist, QuestListResponse.class);
	}

	/**
	 * Fetches quests by id with their media.
	 */
	public static QuestListResponse getQuestList( Collection<Integer> ids) throws IOException{
		QuestFetch qfetch = new QuestFetch.Builder()
			.media(Api.on())
			.build();

		QuestListRequest qlist = new QuestListRequest.Builder()
			.ids(new ArrayList<Integer>(ids))
			.fetch(qfetch)
			.build();

		return (QuestListResponse)sendMessage(Function.FUNC_QUEST_LIST, qlist, QuestListResponse.class);
	}

	/**
	 * Completes a quest in one request carrying a post, the photo bytes and a new item. Tags are
	 * taken from the array as given, the photo is read whole into memory from the URI path, and
	 * the item holds feedTitle as its caption and geo as its place.
	 */
	public static QuestCompleteResponse completeQuest(int questId, int userId, Geo geo, Uri photoUri, String text,
		String feedTitle, String[] tags) throws IOException{

		//Tags
		List <Tag> ltags = new ArrayList <> ();
		for( String tag : tags){
			ltags.add(new Tag.Builder().title(tag).build());
		}

		//Media
		File pictureFile = new File( photoUri.getPath() );
		// The whole photo is read before any request is built, so a missing file fails before
		// anything is sent.
		ByteString data = readFile( pictureFile );

		User user = new User.Builder().id(userId).build();

		Item item = new Item.Builder()
			.caption(feedTitle)
			.geo(geo)
			.build();

		Post post = new Post.Builder()
			.text(text)
			.user(user)
			.tags(ltags)
			.build();

		Media media = new Media.Builder()
			.content( data )
			.item( item )
			.build();

		// The quest id, media and post travel together, so there is no separate upload step as in
		// createPostWithItem.
		Quest quest = new Quest.Builder()
			.media(media)
			.post(post)
			.id(questId)
			.build();

		QuestCompleteRequest request = new QuestCompleteRequest.Builder()
			.quest(quest)
			.build();

		return (QuestCompleteResponse)sendMessage(Function.FUNC_QUEST_COMPLETE, request, QuestCompleteResponse.class);
	}

	/**
	 * Uploads a photo for an existing item with COMMAND_CREATE, without a fetch selector.
	 */
	public static MediaResponse uploadMediaForQuest( int itemId, Uri fileUri, Geo place ) throws IOException{
		Item item = new Item.Builder()
			.id( itemId )
			.build();

		File pictureFile = new File( fileUri.getPath() );
		ByteString data = readFile( pictureFile );

		Media media = new Media.Builder()
			.content( data )
			.position( place )
			.item(item)
			.build();

		MediaRequest request = new MediaRequest.Builder()
			.media( media )
			.command( Command.COMMAND_CREATE )
			.build();

		return (MediaResponse)sendMessage(Function.FUNC_MEDIA, request, MediaResponse.class);
	}

	/**
	 * Completes a quest by id alone, with no media or post.
	 */
	public static QuestCompleteResponse completeQuest(int questId) throws IOException{
		Quest quest = new Quest.Builder()
			.id(questId)
			.build();
		QuestCompleteRequest request = new QuestCompleteRequest.Builder()
			.quest(quest)
			.build();

		return (QuestCompleteResponse)sendMessage(Function.FUNC_QUEST_COMPLETE, request, QuestCompleteResponse.class);
	}

	/**
	 * Uses the complete endpoint with the RESET state value, so the quest is dropped rather than
	 * completed.
	 */
	public static QuestCompleteResponse dropQuest(int questId) throws IOException{
		Quest quest = new Quest.Builder()
			.id(questId)
			.state(Quest.State.QUEST_STATE_RESET.getValue())
			.build();
		QuestCompleteRequest request = new QuestCompleteRequest.Builder()
			.quest(quest)
			.build();

		return (QuestCompleteResponse)sendMessage(Function.FUNC_QUEST_COMPLETE, request, QuestCompleteResponse.class);
	}

	/**
	 * The API takes a list of quests; this sends a one-element list.
	 */
	public static QuestResetResponse resetQuest(int id) throws IOException{
		List<Quest> quests = new ArrayList<>();
		quests.add(new Quest.Builder().id(id).build());

		QuestResetRequest resetRequest = new QuestResetRequest.Builder()
			.quests(quests)
			.build();

		return (QuestResetResponse)sendMessage(Function.FUNC_QUEST_RESET, resetRequest, QuestResetResponse.class);
	}

	/**
	 * Real extension; getQuestExtendPrice sends the same body with check_price set.
	 */
	public static QuestExtendResponse prolongQuest(int id) throws IOException{
		List<Quest> quests = new ArrayList<>();
		quests.add(new Quest.Builder().id(id).build());

		QuestExtendRequest extendRequest = new QuestExtendRequest.Builder()
				.quests(quests)
				.build();

		return (QuestExtendResponse)sendMessage(
			Function.FUNC_QUEST_EXTEND,
			extendRequest,
			QuestExtendResponse.class
		);
	}

	/**
	 * check_price true asks only for the cost of the extension.
	 */
	public static QuestExtendResponse getQuestExtendPrice(int id) throws IOException{
		List<Quest> quests = new ArrayList<>();
		quests.add(new Quest.Builder().id(id).build());

		QuestExtendRequest extendRequestPrice = new QuestExtendRequest.Builder()
			.quests(quests)
			.check_price(true)
			.build();

		return (QuestExtendResponse)sendMessage(
			Function.FUNC_QUEST_EXTEND,
			extendRequestPrice,
			QuestExtendResponse.class
		);
	}

	/**
	 * Price query for a post vote, the same as votePost with check_price set.
	 */
	public static PostVoteResponse getVotePostPrice(int id, boolean up) throws IOException{
		PostVoteRequest request = new PostVoteRequest.Builder()
			.id(id)
			.up(up)
			.check_price(true)
			.build();

		return (PostVoteResponse)sendMessage(Function.FUNC_POST_VOTE, request, PostVoteResponse.class);
	}

	/**
	 * Price query for a comment vote.
	 */
	public static CommentVoteResponse getVoteCommentPrice(int id, boolean up) throws IOException{
		CommentVoteRequest request = new CommentVoteRequest.Builder()
			.check_price(true)
			.id(id)
			.up(up)
			.build();

		return (CommentVoteResponse)sendMessage(Function.FUNC_COMMENT_VOTE, request, CommentVoteResponse.class);
	}
	/**
	 * Price query for a quest reset; resetQuest performs it.
	 */
	public static QuestResetResponse getQuestResetPrice(int id) throws IOException{
		List<Quest> quests = new ArrayList<>();
		quests.add(new Quest.Builder().id(id).build());

		QuestResetRequest resetRequestPrice = new QuestResetRequest.Builder()
			.quests(quests)
			.check_price(true)
			.build();

		return (QuestResetResponse) sendMessage(
			Function.FUNC_QUEST_RESET,
			resetRequestPrice,
			QuestResetResponse.class
		);
	}

	/**
	 * Wraps the quiz id as a post id and the coordinates as a Geo, then delegates to the overload
	 * below.
	 */
	public static QuizCheckResponse checkQuizes(int quizId, double latitude, double longtitude ) throws IOException {

		Post entry = new Post.Builder().id(quizId).build();
		Geo geo = new Geo.Builder()
			.lon(longtitude)
			.lat(latitude)
			.build();
		return checkQuizes( entry, geo );
	}

	/**
	 * Sends the quiz entry with the user's location.
	 */
	public static QuizCheckResponse checkQuizes( Post quizEntry, Geo location ) throws IOException {

		QuizCheckRequest request = new QuizCheckRequest.Builder()
			.entry(quizEntry)
			.location(location)
			.build();

		return (QuizCheckResponse)sendMessage(Function.FUNC_QUIZ_CHECK, request, QuizCheckResponse.class);
	}

	/**
	 * Sends an empty request; all input comes from the session.
	 */
	public static QuizResultsResponse getQuizResults() throws IOException{
		QuizResultsRequest request = new QuizResultsRequest.Builder().build();
		return (QuizResultsResponse)sendMessage(Function.FUNC_QUIZ_RESULTS, request, QuizResultsResponse.class);
	}

	/**
	 * Also sends an empty request.
	 */
	public static QuestResultResponse getQuestResult() throws IOException{
		QuestResultRequest request = new QuestResultRequest.Builder().build();
		return (QuestResultResponse)sendMessage(Function.FUNC_QUEST_RESULT, request, QuestResultResponse.class);
	}

	/**
	 * check_price true returns the cost without buying.
	 */
	public static QuizBuyResponse getQuizesPrice() throws IOException{
		QuizBuyRequest request = new QuizBuyRequest.Builder()
			.check_price(true)
			.build();

		return (QuizBuyResponse)sendMessage(Function.FUNC_QUIZ_BUY, request, QuizBuyResponse.class);
	}

	/**
	 * check_price is set to false explicitly to make the purchase.
	 */
	public static QuizBuyResponse buyQuizes() throws IOException{
		QuizBuyRequest request = new QuizBuyRequest.Builder()
			.check_price(false)
			.build();

		return (QuizBuyResponse)sendMessage(Function.FUNC_QUIZ_BUY, request, QuizBuyResponse.class);
	}

	/**
	 * Sends an empty request.
	 */
	public static ColorListResponse getColors() throws IOException{
		ColorListRequest request = new ColorListRequest.Builder().build();

		return (ColorListResponse)sendMessage(Function.FUNC_COLOR_LIST, request, ColorListResponse.class);
	}

	/**
	 * Sends the given colors as one list.
	 */
	public static ColorSetResponse setColors( List<Color> colors ) throws IOException{
		ColorSetRequest request = new ColorSetRequest.Builder()
			.colors( colors )
			.build();

		return (ColorSetResponse)sendMessage(Function.FUNC_COLOR_SET, request, ColorSetResponse.class);
	}

	/**
	 * First max quests from offset 0.
	 */
	public static QuestFeedResponse getUserQuestsFeed( int max ) throws IOException{
		QuestFeedRequest request = new QuestFeedRequest.Builder()
			.paging( Api.first(max) )
			.build();

		return (QuestFeedResponse)sendMessage(Function.FUNC_QUEST_FEED, request, QuestFeedResponse.class);
	}

	/**
	 * Pages quests by offset with the given key.
	 */
	public static QuestFeedResponse getUserQuestsFeed( String key, int offset ) throws IOException{
		QuestFeedRequest request = new QuestFeedRequest.Builder()
			.key(key)
			.paging(Api.from(offset))
			.build();

		return (QuestFeedResponse)sendMessage(Function.FUNC_QUEST_FEED, request, QuestFeedResponse.class);
	}

	/**
	 * Quiz history is served by the post feed with the quiz-history type.
	 */
	public static PostFeedResponse getUserHistoryQuizzesFeed( String key, int offset ) throws IOException {
		PostFeedRequest request = new PostFeedRequest.Builder()
			.type( PostFeedRequest.Type.POST_FEED_QUIZ_HISTORY )
			.paging( Api.from(offset) )
			.key(key)
			.build();

		return (PostFeedResponse) sendMessage( Function.FUNC_POST_FEED, request, PostFeedResponse.class );
	}

	/**
	 * Sends the quiz-history type too, capped at max entries from offset 0 and without a key.
	 */
	public static PostFeedResponse getNewQuizzesFeed( int max ) throws IOException {
		PostFeedRequest request = new PostFeedRequest.Builder()
			.type( PostFeedRequest.Type.POST_FEED_QUIZ_HISTORY )
			.paging(Api.first(max))
			.build();

		return (PostFeedResponse) sendMessage( Function.FUNC_POST_FEED, request, PostFeedResponse.class );
	}

	/**
	 * Builds the event page request and folds the filter set into one bitmask.
	 */
	public static EventFeedResponse getEventFeed( String key, int offset, EnumSet<EventFeedRequest.Filter> filters )
		throws IOException {
		EventFeedRequest.Builder reqBuilder = new EventFeedRequest.Builder()
			.key(key)
			.paging(Api.from(offset));

		// With null filters the filter field is not set; an empty set sends 0.
		if( filters != null ) {
			// ORs in the value of each of the three known filters present, so POST plus QUEST
			// gives FILTER_POST.getValue() | FILTER_QUEST.getValue(); other constants in the set
			// are ignored.
			Integer fltSum = 0;
			if( filters.contains( EventFeedRequest.Filter.FILTER_POST ) ) {
				fltSum |= EventFeedRequest.Filter.FILTER_POST.getValue();
			}
			if( filters.contains( EventFeedRequest.Filter.FILTER_QUIZ ) ) {
				fltSum |= EventFeedRequest.Filter.FILTER_QUIZ.getValue();
			}
			if( filters.contains( EventFeedRequest.Filter.FILTER_QUEST ) ) {
				fltSum |= EventFeedRequest.Filter.FILTER_QUEST.getValue();
			}
			reqBuilder.filter( fltSum );
		}

		return (EventFeedResponse) sendMessage( Function.FUNC_EVENT_FEED, reqBuilder.build(), EventFeedResponse.class );
	}

	/**
	 * The caller supplies ready FeedUnits, unlike feedUnitsFromIds.
	 */
	public static EventListResponse getEventList( List<FeedUnit> units ) throws IOException {

		EventListRequest request = new EventListRequest.Builder()
            .units(units)
            .build();

		return (EventListResponse) sendMessage( Function.FUNC_EVENT_LIST, request, EventListResponse.class );
	}

	/**
	 * Reachable before login, since FUNC_RANDOM_NAME is exempt from the automatic login in
	 * sendMessage.
	 */
	public static RandomNameResponse getRandomName() throws IOException{
		RandomNameRequest request = new RandomNameRequest.Builder().build();

		return (RandomNameResponse)sendMessage(Function.FUNC_RANDOM_NAME, request, RandomNameResponse.class);
	}

	/**
	 * Pages one leaderboard by offset with the given key.
	 */
	public static LeaderboardFeedResponse getLeaderboard( String key, int offset, Leaderboard leaderboard ) throws IOException {
		LeaderboardFeedRequest request = new LeaderboardFeedRequest.Builder()
			.leaderboard(leaderboard)
			.key(key)
			.paging(Api.from(offset))
			.build();

		return (LeaderboardFeedResponse) sendMessage( Function.FUNC_LEADERBOARD_FEED, request, LeaderboardFeedResponse.class );
	}

	/**
	 * Asks for the current user's rank on one leaderboard.
	 */
	public static LeaderboardPositionResponse getUserLeaderboardPosition( Leaderboard type ) throws IOException {
		LeaderboardPositionRequest request = new LeaderboardPositionRequest.Builder()
			.leaderboard(type)
			.build();

		return (LeaderboardPositionResponse) sendMessage( Function.FUNC_LEADERBOARD_POSITION, request, LeaderboardPositionResponse.class );
	}

	/**
	 * Pages one user's posts.
	 */
	public static UserPostsFeedResponse getUserPostFeed( int userId, String key, int offset ) throws IOException {
		UserPostsFeedRequest request = new UserPostsFeedRequest.Builder()
			.user_id(userId)
			.key(key)
			.paging(Api.from(offset))
			.build();

		return (UserPostsFeedResponse) sendMessage( Function.FUNC_USER_POSTS_FEED, request, UserPostsFeedResponse.class );
	}

	/**
	 * Selectors without paging for the item, comments and user of each post; on() is called
	 * unqualified here.
	 */
	public static ItemPostsResponse getItemPosts( int itemId ) throws IOException {
		PostFetch pfetch = new PostFetch.Builder()
			.item( on() )
			.comments( on() )
			.user( on() )
			.build();

		ItemPostsRequest request = new ItemPostsRequest.Builder()
			.item_id(itemId)
			.fetch(pfetch)
			.build();

		return (ItemPostsResponse) sendMessage( Function.FUNC_ITEM_POSTS, request, ItemPostsResponse.class );
	}

	/**
	 * Pages posts that carry the given tag title.
	 */
	public static TagPostsFeedResponse getTagPostFeed( String tagTitle, String key, int offset ) throws IOException {
		TagPostsFeedRequest request = new TagPostsFeedRequest.Builder()
			.tag_title( tagTitle )
			.key(key)
			.paging(Api.from(offset))
			.build();

		return (TagPostsFeedResponse) sendMessage( Function.FUNC_TAG_POSTS_FEED, request, TagPostsFeedResponse.class );
	}

	/**
	 * Sends the push registration id as the request key.
	 */
	public static RegisterForPushResponse sendRegistrationId( String regid ) throws IOException {
		RegisterForPushRequest req = new RegisterForPushRequest.Builder()
			.key( regid )
			.build();

		return (RegisterForPushResponse) sendMessage( Function.FUNC_REGISTER_FOR_PUSH, req, RegisterForPushResponse.class );
	}

	/**
	 * center and quest become the request's center and geo fields.
	 */
	public static QuestStartMiniResponse startMiniQuest( Geo center, Geo quest ) throws IOException{
		QuestStartMiniRequest request = new QuestStartMiniRequest.Builder()
			.geo( quest )
			.center( center )
			.build();

		return (QuestStartMiniResponse) sendMessage( Function.FUNC_QUEST_START_MINI, request, QuestStartMiniResponse.class );
	}

    /**
     * The quiz is sent as a post with only its id set, as in checkQuizes.
     */
    public static QuizIgnoreResponse ignoreQuiz( int quizId ) throws IOException {
        Post entry = new Post.Builder().id(quizId).build();
		QuizIgnoreRequest request = new QuizIgnoreRequest.Builder()
				.entry(entry)
				.build();

        return (QuizIgnoreResponse)sendMessage(Function.FUNC_QUIZ_IGNORE, request, QuizIgnoreResponse.class);
    }

	/**
	 * Sends one position built from the map location through GeoUtils.toGeo.
	 */
	public static UserTrackResponse trackUser( Location loc ) throws IOException {
		List<Position> positions = new ArrayList <> ();
		positions.add( new Position.Builder().geo( GeoUtils.toGeo(loc) ).build() );

		UserTrackRequest request = new UserTrackRequest.Builder()
			.position( positions )
			.build();

		return (UserTrackResponse) sendMessage( Function.FUNC_USER_TRACK, request, UserTrackResponse.class );
	}

	/**
	 * Sends an empty request.
	 */
	public static ActiveWalkResponse getActiveWalk() throws IOException {
		ActiveWalkRequest request = new ActiveWalkRequest.Builder().build();

		return (ActiveWalkResponse) sendMessage( Function.FUNC_ACTIVE_WALK, request, ActiveWalkResponse.class );
	}

	/**
	 * Sends a free-text query with a center point.
	 */
	public static SearchGeoResponse geoSearch( String query, Geo geo ) throws IOException {
		SearchGeoRequest request = new SearchGeoRequest.Builder()
			.center( geo )
			.query( query )
			.build();

		return (SearchGeoResponse) sendMessage( Function.FUNC_SEARCH_GEO, request, SearchGeoResponse.class );
	}

	/**
	 * Retrieves one walk by its id.
	 */
	public static GetWalkResponse getWalk( int walkId ) throws IOException {
		GetWalkRequest req = new GetWalkRequest.Builder()
			.walk_id( walkId )
			.build();
		return (GetWalkResponse) sendMessage( Function.FUNC_WALK_GET, req, GetWalkResponse.class );
	}
}
