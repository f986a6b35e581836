// Stand-in for the Bucket backend, which can't be had: a small in-memory server speaking the app's JSON contract
// (POST <base>/<Path> with a JSON body, headers UserID + Token, app status in the body's RequestStatus).
package bucket.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BucketServer implements HttpHandler
{
	private static final int kPageSize = 10;
	private static final int kDiscoverSize = 20;
	private static final List<String> kOpenPaths = Arrays.asList("GetToken", "LoginUser", "LoginUserWithFacebook",
			"RegisterUser", "CheckDisplayName", "CheckEmail", "ForgetPassword");
	// notification types (NotificationAdpater: 0 = follow, 6 = admin)
	private static final int kFollow = 0, kLike = 1, kComment = 2, kTag = 3, kAdd = 4;
	private static final String[] kMessages = {"started following you", "liked your bucket", "commented on your bucket",
			"tagged you in a bucket", "added your bucket to their bucket list"};
	private static final Pattern kHashtag = Pattern.compile("#([0-9a-zA-Z.@_-]+)"); // as HashTagsTextView finds them

	static class User
	{
		int id, gender = 2;
		String name = "", email = "", password, tempPassword, fullName = "", dob = "", phone = "", pic = "", cover = "",
				facebookToken = "", loginToken;
		boolean notificationValue = true, deactivated;
		Map<Integer, Long> following = new LinkedHashMap<Integer, Long>(); // user id -> time followed
		Set<Integer> blocked = new LinkedHashSet<Integer>();
	}

	static class Bucket
	{
		int id, owner, status, addedFrom = -1, order;
		String title = "", description = "", image = "", locationName = "", originalTitle = "";
		double latitude, longitude;
		boolean isPrivate;
		long created, kicked, modified, edited;
		Set<String> hashtags = new LinkedHashSet<String>();
		List<Integer> tagged = new ArrayList<Integer>();
		Map<Integer, Integer> likes = new LinkedHashMap<Integer, Integer>(); // user id -> like id
		List<Comment> comments = new ArrayList<Comment>();
		List<Note> notes = new ArrayList<Note>();
	}

	static class Comment
	{
		int id, user;
		String text;
		long time;
	}

	static class Note
	{
		int id;
		String text;
	}

	static class Notification
	{
		int id, to, type, bucket;
		List<Integer> users = new ArrayList<Integer>();
		long time;
		boolean seen;
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Bucket> buckets = new LinkedHashMap<Integer, Bucket>();
	private final List<Notification> notifications = new ArrayList<Notification>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, String> outbox = new HashMap<String, String>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final List<String> reports = new ArrayList<String>();
	private final List<String> feedback = new ArrayList<String>();
	private HttpServer http;
	private int nextId = 1;
	private long lastTime;

	/** Starts on 127.0.0.1 (port 0 = a free port); returns the base URL the app needs in "bucket.server.url". */
	public String start(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/BucketService", this);
		http.start();
		return "http://localhost:" + http.getAddress().getPort() + "/BucketService";
	}

	public void stop()
	{
		http.stop(0);
	}

	/** The text of the last mail sent to this address (e.g. the temporary password), or null. */
	public synchronized String lastMailTo(String email)
	{
		return outbox.get(email.toLowerCase());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
		byte[] out;
		int code = 200;
		String type = "application/json; charset=utf-8";
		synchronized (this)
		{
			try
			{
				byte[] body = readAll(exchange.getRequestBody());
				if (name.equals("GetImage"))
				{
					out = images.get(query(exchange.getRequestURI().getRawQuery()).get("Name"));
					type = out != null && out.length > 3 && out[1] == 'P' && out[2] == 'N' ? "image/png" : "image/jpeg";
					if (out == null)
					{
						out = new byte[0];
						code = 404;
					}
				}
				else
				{
					ObjectNode answer = name.equals("UploadImage") ? upload(exchange.getRequestHeaders(), body)
							: call(name, body.length == 0 ? mapper.createObjectNode() : mapper.readTree(body), exchange.getRequestHeaders());
					if (answer == null) code = 404;
					out = answer == null ? new byte[0] : mapper.writeValueAsBytes(answer);
				}
			}
			catch (Exception e)
			{
				out = mapper.writeValueAsBytes(error(500, "Oops, something went wrong: " + e));
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private ObjectNode upload(Headers headers, byte[] body)
	{
		ObjectNode r = base("").put("ImageName", "");
		if (caller(headers) == null) return r.put("RequestStatus", 401).put("ErrorDescription", "Your session has expired, please sign in again");
		String imageName = "img" + nextId++;
		images.put(imageName, body);
		return r.put("ImageName", imageName).put("NewToken", headers.getFirst("Token"));
	}

	private ObjectNode call(String path, JsonNode req, Headers headers)
	{
		User me = caller(headers);
		if (me == null && !kOpenPaths.contains(path)) return error(401, "Your session has expired, please sign in again");
		ObjectNode r = base(me == null ? "" : headers.getFirst("Token"));
		User u;
		Bucket b;
		List<User> people;
		List<Bucket> list;
		switch (path)
		{
		// account
		case "GetToken":
			u = find(s(req, "TestedText"));
			if (u == null) return error(104, "There is no account with this email or display name");
			u.loginToken = UUID.randomUUID().toString();
			return r.put("UserID", u.id).put("NewToken", u.loginToken);
		case "LoginUser":
			u = users.get(toInt(headers.getFirst("UserID")));
			if (u == null || u.loginToken == null || !u.loginToken.equals(headers.getFirst("Token"))) return error(401, "Your sign in has expired, please try again");
			if (u.deactivated) return error(105, "This account was deactivated");
			String password = headers.getFirst("Password");
			if (!passwordMatches(u, password)) return error(103, "Wrong password");
			boolean temporary = password.equals(u.tempPassword) && !password.equals(u.password);
			u.loginToken = null;
			return login(u, temporary ? 110 : 200, "Please choose a new password");
		case "LoginUserWithFacebook":
			u = find(s(req, "FacebookEmail"));
			if (u == null)
			{
				u = newUser("", s(req, "FacebookEmail"), null);
				u.fullName = s(req, "FacebookName");
				u.pic = s(req, "FacebookProfilePicture");
				u.gender = s(req, "FacebookGender").equalsIgnoreCase("male") ? 0 : s(req, "FacebookGender").equalsIgnoreCase("female") ? 1 : 2;
			}
			if (u.deactivated) return error(105, "This account was deactivated");
			u.facebookToken = s(req, "FacebookToken");
			return login(u, u.name.isEmpty() ? 109 : 200, "Please choose a display name");
		case "RegisterUser":
			boolean nameTaken = taken(s(req, "DisplayName"), null), emailTaken = find(s(req, "Email")) != null;
			if (nameTaken || emailTaken) return error(nameTaken && emailTaken ? 108 : nameTaken ? 101 : 102,
					nameTaken && emailTaken ? "The display name and the email are already taken" : nameTaken ? "This display name is already taken" : "This email is already registered");
			return login(newUser(s(req, "DisplayName"), s(req, "Email"), s(req, "Password")), 200, "");
		case "CheckDisplayName":
			if (taken(s(req, "TestedText"), me)) return error(101, "This display name is already taken");
			return r;
		case "CheckEmail":
			if (find(s(req, "TestedText")) != null) return error(102, "This email is already registered");
			return r;
		case "UpdateDisplayName":
			if (s(req, "TestedText").isEmpty()) return error(101, "The display name can't be empty");
			if (taken(s(req, "TestedText"), me)) return error(101, "This display name is already taken");
			me.name = s(req, "TestedText");
			return r.put("ExtraString", "Your display name was changed");
		case "ForgetPassword":
			u = find(s(req, "TestedText"));
			if (u == null) return error(104, "There is no account with this display name");
			u.tempPassword = UUID.randomUUID().toString().substring(0, 8);
			outbox.put(u.email.toLowerCase(), "Hello " + u.name + ",\nyour temporary Bucket password is: " + u.tempPassword
					+ "\nSign in with it and choose a new password.");
			return r.put("ExtraString", "An email was sent to you with a temporary password");
		case "UpdatePassword":
			if (!passwordMatches(me, headers.getFirst("Password"))) return error(103, "Wrong password");
			me.password = s(req, "NewPass");
			me.tempPassword = null;
			return r.put("ExtraString", "Your password was changed");
		case "DeactivateAccount":
			if (!passwordMatches(me, headers.getFirst("Password"))) return error(103, "Wrong password");
			me.deactivated = true;
			sessions.values().removeAll(Collections.singleton(me.id));
			return r.put("ExtraString", "Your account was deactivated");
		case "SendFeedback":
			feedback.add(me.name + ": " + s(req, "Message"));
			return r.put("ExtraString", "Thanks for your feedback!");
		case "GetNotificationNumber":
			return r.put("IntValue", notificationsFor(me, false).size());
		case "GetBlockedUsers":
			people = new ArrayList<User>();
			for (int id : me.blocked) people.add(users.get(id));
			return userList(r, people, me);
		case "SaveUserSettings":
			me.notificationValue = bool(req, "NotificationValue");
			return r;
		// users
		case "GetUserProfile":
			u = users.get(i(req, "UserID"));
			if (u == null || (u.deactivated && u != me)) return error(404, "This user is no longer available");
			return r.put("UserID", u.id).put("DisplayName", u.name).put("FullName", u.fullName).put("DOB", u.dob).put("Phonenumber", u.phone)
					.put("ProfilePicURL", u.pic).put("CoverPicURL", u.cover).put("Gender", new String[] {"Male", "Female", "-"}[u.gender])
					.put("FollowersCount", visible(followers(u), me).size()).put("FollowingsCount", visible(followings(u), me).size())
					.put("IsFollowing", me.following.containsKey(u.id)).put("IsBlocked", me.blocked.contains(u.id))
					.put("HasBlockedMe", u.blocked.contains(me.id));
		case "UpdateUserProfile":
			me.fullName = s(req, "FullName");
			me.dob = s(req, "DOB");
			me.gender = Math.max(0, Math.min(2, i(req, "Gender")));
			me.phone = s(req, "Phonenumber");
			return r.put("ExtraString", "Your profile was updated");
		case "UpdateUserProfilePicture":
			me.pic = s(req, "Name");
			return r.put("ExtraString", "Your profile picture was updated");
		case "UpdateUserCoverPicture":
			me.cover = s(req, "Name");
			return r.put("ExtraString", "Your cover picture was updated");
		case "GetFollowers":
		case "GetFollowings":
			u = users.get(i(req, "UserID"));
			if (u == null) return error(404, "This user is no longer available");
			people = visible(path.equals("GetFollowers") ? followers(u) : followings(u), me);
			return userList(r, page(people, i(req, "LastID"), x -> x.id), me);
		case "FollowUnFollow":
			u = users.get(i(req, "UserID"));
			if (u == null || u == me || hidden(u, me)) return error(403, "You can't follow this user");
			boolean follows = me.following.remove(u.id) == null;
			if (follows)
			{
				me.following.put(u.id, now());
				notify(u.id, kFollow, me.id, 0);
			}
			return r.put("BoolValue", follows);
		case "BlockUnblockUser":
			u = users.get(i(req, "UserID"));
			if (u == null || u == me) return error(403, "You can't block this user");
			boolean blocks = !me.blocked.remove(u.id);
			if (blocks)
			{
				me.blocked.add(u.id);
				me.following.remove(u.id);
				u.following.remove(me.id);
			}
			return r.put("BoolValue", blocks).put("ExtraString", u.name + (blocks ? " is blocked" : " is unblocked"));
		case "ReportUser":
			u = users.get(i(req, "UserID"));
			if (u == null) return error(404, "This user is no longer available");
			reports.add(me.name + " reported " + u.name);
			return r.put("ExtraString", "Thank you, we will review this account");
		case "GetUsersForSearch":
			String text = s(req, "SearchText").toLowerCase();
			people = new ArrayList<User>();
			for (User x : users.values())
				if (!hidden(x, me) && !x.name.isEmpty() && (x.name.toLowerCase().contains(text) || x.fullName.toLowerCase().contains(text))) people.add(x);
			people.sort(Comparator.comparing((User x) -> x.name.toLowerCase()));
			return userList(r, page(people, i(req, "LastID"), x -> x.id), me);
		case "getFacebookFriends":
			people = new ArrayList<User>();
			for (User x : users.values())
				if (x != me && !x.facebookToken.isEmpty() && !hidden(x, me) && !me.following.containsKey(x.id)) people.add(x);
			return userList(r, people, me);
		case "GetUserUnseenNotifications":
		case "GetOldNotificationsForUser":
			List<Notification> found = notificationsFor(me, path.equals("GetOldNotificationsForUser"));
			ArrayNode items = r.putArray("ListOfNotifications");
			for (Notification n : found)
			{
				n.seen = true;
				items.add(notificationItem(n, me));
			}
			return found.isEmpty() && path.startsWith("GetOld") ? r.put("ExtraString", "No older activities") : r;
		// feeds
		case "GetCommunityUpdate":
			list = visibleBuckets(me, x -> x.owner == me.id || me.following.containsKey(x.owner));
			return feed(r, list, req, me);
		case "GetUserUpdate":
			return feed(r, visibleBuckets(me, x -> x.owner == i(req, "UserID")), req, me);
		case "GetTaggedBucketsForUser":
			return feed(r, visibleBuckets(me, x -> x.tagged.contains(i(req, "UserID"))), req, me);
		case "GetDiscover":
			list = visibleBuckets(me, x -> x.owner != me.id && !x.isPrivate);
			Collections.shuffle(list);
			list = new ArrayList<Bucket>(list.subList(0, Math.min(kDiscoverSize, list.size())));
			list.sort(Comparator.comparingLong((Bucket x) -> -x.modified));
			ArrayNode feedItems = r.put("NumberPerPage", kDiscoverSize).putArray("Balloutas");
			for (Bucket x : list) feedItems.add(feedItem(x, me));
			return r;
		case "GetTagsForSearch":
			String prefix = s(req, "TestedText").replaceAll("^#+", "").toLowerCase();
			Map<String, Integer> counts = new TreeMap<String, Integer>();
			for (Bucket x : visibleBuckets(me, x -> true))
				for (String tag : x.hashtags)
					if (tag.startsWith(prefix)) counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
			List<String> tags = new ArrayList<String>(counts.keySet());
			tags.sort(Comparator.comparing((String t) -> -counts.get(t)));
			ArrayNode hashtags = r.putArray("Hashtags");
			for (String tag : tags) hashtags.addObject().put("Name", "#" + tag).put("Count", counts.get(tag));
			return r;
		case "GetBucketsForHashtag":
			String tag = s(req, "Tag").replaceAll("^#+", "").toLowerCase();
			list = visibleBuckets(me, x -> x.hashtags.contains(tag));
			list.sort(Comparator.comparingInt((Bucket x) -> -x.id));
			return simpleList(r, page(list, i(req, "LastID"), x -> x.id));
		case "GetSimpleBucketListForUser":
			list = visibleBuckets(me, x -> x.owner == i(req, "UserID"));
			list.sort(Comparator.comparingInt((Bucket x) -> x.order));
			return simpleList(r, page(list, i(req, "LastID"), x -> x.id));
		case "GetListOfLocationsForUser":
			ArrayNode locations = r.putArray("ListOfLocations");
			for (Bucket x : visibleBuckets(me, x -> x.owner == i(req, "UserID") && (!x.locationName.isEmpty() || x.latitude != 0 || x.longitude != 0)))
				locations.addObject().put("BucketID", x.id).put("BucketTitle", x.title).put("BucketImage", x.image).put("BucketStatus", x.status)
						.put("Latitude", x.latitude).put("Longitude", x.longitude).put("Name", x.locationName)
						.put("DateCreated", age(x.created)).put("DateKicked", age(x.kicked));
			return r;
		// buckets
		case "AddBucket":
			b = new Bucket();
			b.id = nextId++;
			b.owner = me.id;
			b.order = -b.id;
			b.created = b.modified = now();
			b.isPrivate = bool(req, "Private");
			b.description = s(req, "Description");
			b.image = s(req, "ImageURL");
			if (bool(req, "IsKicked"))
			{
				b.status = 1;
				b.kicked = date(req, b.created);
			}
			setTitle(b, s(req, "Title"));
			setLocation(b, req.get("Location"));
			buckets.put(b.id, b);
			Bucket source = buckets.get(i(req, "AddedFromBucketID"));
			if (source != null && sees(source, me))
			{
				b.addedFrom = source.id;
				notify(source.owner, kAdd, me.id, source.id);
			}
			tag(b, req.get("Friends"), me);
			return r.put("BucketID", b.id);
		case "KickBucket":
			b = bucket(req, me, true);
			if (b == null) return error(404, "This bucket is no longer available");
			b.status = 1;
			b.modified = now();
			b.kicked = date(req, b.modified);
			b.isPrivate = bool(req, "Private");
			if (!s(req, "Description").isEmpty()) b.description = s(req, "Description");
			b.image = s(req, "ImageURL");
			setLocation(b, req.get("Location"));
			tag(b, req.get("Friends"), me);
			return r;
		case "RemoveBucket":
			b = bucket(req, me, true);
			if (b == null) return error(404, "This bucket is no longer available");
			buckets.remove(b.id);
			for (int k = notifications.size() - 1; k >= 0; k--)
				if (notifications.get(k).bucket == b.id) notifications.remove(k);
			return r.put("ExtraString", "The bucket was removed");
		case "SortBuckets":
			int position = 0;
			for (JsonNode id : req.path("Ids"))
			{
				b = buckets.get(id.asInt());
				if (b != null && b.owner == me.id) b.order = position++;
			}
			return r;
		case "GetBucketDetailsEx":
			b = bucket(req, me, false);
			if (b == null) return error(404, "This bucket is no longer available");
			r.setAll(details(b, me));
			return r;
		case "LikeBucket":
			b = bucket(req, me, false);
			if (b == null) return error(404, "This bucket is no longer available");
			boolean likes = b.likes.remove(me.id) == null;
			if (likes)
			{
				b.likes.put(me.id, nextId++);
				notify(b.owner, kLike, me.id, b.id);
			}
			return r.put("BoolValue", likes);
		case "CommentABucket":
			b = bucket(req, me, false);
			if (b == null) return error(404, "This bucket is no longer available");
			Comment c = new Comment();
			c.id = nextId++;
			c.user = me.id;
			c.text = s(req, "CommentText");
			c.time = now();
			b.comments.add(c);
			notify(b.owner, kComment, me.id, b.id);
			return r.put("IntValue", c.id);
		case "RemoveComment":
			b = bucket(req, me, false);
			if (b == null) return error(404, "This bucket is no longer available");
			for (Comment x : b.comments)
				if (x.id == i(req, "CommentID") && (x.user == me.id || b.owner == me.id))
				{
					b.comments.remove(x);
					return r;
				}
			return error(404, "This comment is no longer available");
		case "GetListOfComments":
			b = bucket(req, me, false);
			if (b == null) return error(404, "This bucket is no longer available");
			List<Comment> comments = new ArrayList<Comment>();
			for (Comment x : b.comments) if (!hidden(users.get(x.user), me)) comments.add(0, x);
			ArrayNode commentItems = r.put("NumberPerPage", kPageSize).putArray("ListOfComments");
			for (Comment x : page(comments, i(req, "LastID"), x -> x.id))
			{
				u = users.get(x.user);
				commentItems.addObject().put("CommentID", x.id).put("Title", x.text).put("Date", String.valueOf(x.time)).put("DateString", ago(x.time))
						.put("UserID", u.id).put("DisplayName", u.name).put("ProfilePic", u.pic);
			}
			return r;
		case "GetListOfLikes":
		case "GetListOfAdds":
			b = bucket(req, me, false);
			if (b == null) return error(404, "This bucket is no longer available");
			List<int[]> pairs = new ArrayList<int[]>(); // {user id, ExtraID}
			if (path.equals("GetListOfLikes")) for (Map.Entry<Integer, Integer> e : b.likes.entrySet()) pairs.add(0, new int[] {e.getKey(), e.getValue()});
			else for (Bucket x : buckets.values()) if (x.addedFrom == b.id) pairs.add(0, new int[] {x.owner, x.id});
			pairs.removeIf(p -> hidden(users.get(p[0]), me));
			ArrayNode likers = r.put("NumberPerPage", kPageSize).putArray("ListOfUsers");
			for (int[] p : page(pairs, i(req, "LastID"), p -> p[1])) likers.add(userItem(users.get(p[0]), me).put("ExtraID", p[1]));
			return r;
		case "GetListOfUsersForBucket":
			b = bucket(req, me, false);
			if (b == null) return error(404, "This bucket is no longer available");
			people = new ArrayList<User>();
			for (int id : b.tagged) people.add(users.get(id));
			return userList(r, page(visible(people, me), i(req, "LastID"), x -> x.id), me)
					.put("ExtraString", b.locationName).put("ErrorTitle", b.isPrivate ? "1" : "0");
		case "UpdateBucketPrivacy":
			b = bucket(req, me, true);
			if (b == null) return error(404, "This bucket is no longer available");
			b.isPrivate = bool(req, "IsPrivate");
			return r;
		case "RemoveUserFromBucket":
			b = bucket(req, me, false);
			if (b == null || (b.owner != me.id && i(req, "UserID") != me.id)) return error(404, "This bucket is no longer available");
			b.tagged.remove(Integer.valueOf(i(req, "UserID")));
			return r;
		case "UpdateBucketTitle":
			b = bucket(req, me, true);
			if (b == null) return error(404, "This bucket is no longer available");
			if (b.edited == 0) b.originalTitle = b.title;
			b.edited = now();
			setTitle(b, s(req, "Title"));
			return r;
		case "UpdateUsersForBucket":
			b = bucket(req, me, true);
			if (b == null) return error(404, "This bucket is no longer available");
			tag(b, req.get("Friends"), me);
			return r;
		case "GetListOfNotes":
			b = bucket(req, me, false);
			if (b == null) return error(404, "This bucket is no longer available");
			ArrayNode notes = r.putArray("ListOfNotes");
			for (Note x : b.notes) notes.addObject().put("NoteID", x.id).put("NoteText", x.text);
			return r;
		case "AddNoteForBucket":
			b = bucket(req, me, true);
			if (b == null) return error(404, "This bucket is no longer available");
			Note note = new Note();
			note.id = nextId++;
			note.text = s(req, "NoteText");
			b.notes.add(note);
			return r;
		case "RemoveNote":
			b = bucket(req, me, true);
			if (b == null) return error(404, "This bucket is no longer available");
			b.notes.removeIf(x -> x.id == i(req, "NoteID"));
			return r;
		default:
			return null;
		}
	}

	// ---- accounts

	private User caller(Headers headers)
	{
		Integer id = sessions.get(headers.getFirst("Token"));
		return id != null && id == toInt(headers.getFirst("UserID")) ? users.get(id) : null;
	}

	private User newUser(String name, String email, String password)
	{
		User u = new User();
		u.id = nextId++;
		u.name = name;
		u.email = email;
		u.password = password;
		users.put(u.id, u);
		return u;
	}

	private ObjectNode login(User u, int status, String message)
	{
		String token = UUID.randomUUID().toString();
		sessions.put(token, u.id);
		ObjectNode r = base(token).put("RequestStatus", status).put("ErrorDescription", status == 200 ? "" : message)
				.put("UserID", u.id).put("DisplayName", u.name).put("ProfilePicture", u.pic).put("FacebookToken", u.facebookToken)
				.put("NotificationCount", notificationsFor(u, false).size());
		r.putObject("Settings").put("NotificationValue", u.notificationValue);
		return r;
	}

	private User find(String emailOrName)
	{
		for (User u : users.values())
			if (!emailOrName.isEmpty() && (emailOrName.equalsIgnoreCase(u.email) || emailOrName.equalsIgnoreCase(u.name))) return u;
		return null;
	}

	private boolean taken(String name, User except)
	{
		for (User u : users.values()) if (u != except && u.name.equalsIgnoreCase(name)) return true;
		return false;
	}

	/** The password or the temporary one from ForgetPassword. */
	private static boolean passwordMatches(User u, String password)
	{
		return password != null && (password.equals(u.password) || password.equals(u.tempPassword));
	}

	// ---- social

	/** Someone the viewer must not see: deactivated, or a block either way. */
	private boolean hidden(User u, User viewer)
	{
		return u == null || (u != viewer && (u.deactivated || u.blocked.contains(viewer.id) || viewer.blocked.contains(u.id)));
	}

	private List<User> visible(List<User> people, User viewer)
	{
		return people.stream().filter(x -> !hidden(x, viewer)).collect(Collectors.toList());
	}

	/** Users following u, the latest first. */
	private List<User> followers(User u)
	{
		List<User> people = new ArrayList<User>();
		for (User x : users.values()) if (x.following.containsKey(u.id)) people.add(x);
		people.sort(Comparator.comparingLong((User x) -> -x.following.get(u.id)));
		return people;
	}

	private List<User> followings(User u)
	{
		List<User> people = new ArrayList<User>();
		for (int id : u.following.keySet()) people.add(0, users.get(id));
		return people;
	}

	private ObjectNode userItem(User u, User viewer)
	{
		return mapper.createObjectNode().put("UserID", u.id).put("DisplayName", u.name).put("FullName", u.fullName)
				.put("ProfilePicUrl", u.pic).put("ExtraID", u.id).put("IsFollow", viewer.following.containsKey(u.id)).put("Timestamp", 0);
	}

	private ObjectNode userList(ObjectNode r, List<User> people, User viewer)
	{
		ArrayNode items = r.put("NumberPerPage", kPageSize).putArray("ListOfUsers");
		for (User x : people) items.add(userItem(x, viewer));
		return r;
	}

	/** Adds a notification for user to, merged with an unseen one of the same kind on the same bucket. */
	private void notify(int to, int type, int from, int bucket)
	{
		User target = users.get(to);
		if (to == from || hidden(users.get(from), target)) return;
		Notification n = null;
		for (Notification x : notifications) if (!x.seen && x.to == to && x.type == type && x.bucket == bucket) n = x;
		if (n == null)
		{
			n = new Notification();
			n.id = nextId++;
			n.to = to;
			n.type = type;
			n.bucket = bucket;
			notifications.add(n);
		}
		n.users.remove(Integer.valueOf(from));
		n.users.add(from);
		n.time = now();
	}

	/** The viewer's unseen (or already seen) notifications that still have a visible user, the latest first. */
	private List<Notification> notificationsFor(User me, boolean seen)
	{
		List<Notification> found = new ArrayList<Notification>();
		for (Notification n : notifications)
			if (n.to == me.id && n.seen == seen && n.users.stream().anyMatch(id -> !hidden(users.get(id), me))) found.add(n);
		found.sort(Comparator.comparingLong((Notification n) -> -n.time));
		return found;
	}

	private ObjectNode notificationItem(Notification n, User me)
	{
		ObjectNode item = base("").put("NotificationID", n.id).put("NotificationType", n.type).put("BucketID", n.bucket)
				.put("Message", kMessages[n.type]).put("DateString", ago(n.time)).put("Link", "").put("ImageUrl", "").put("ExtraData", "");
		ArrayNode people = item.putArray("ListOfUsers");
		int last = 0;
		for (int id : n.users)
			if (!hidden(users.get(id), me))
			{
				people.add(userItem(users.get(id), me));
				last = id;
			}
		return item.put("LastUserID", last);
	}

	// ---- buckets

	private boolean sees(Bucket b, User viewer)
	{
		return b.owner == viewer.id || (!hidden(users.get(b.owner), viewer) && (!b.isPrivate || b.tagged.contains(viewer.id)));
	}

	private List<Bucket> visibleBuckets(User viewer, Predicate<Bucket> filter)
	{
		return buckets.values().stream().filter(x -> sees(x, viewer) && filter.test(x)).collect(Collectors.toList());
	}

	/** The bucket named by BucketID if the caller may see it (mine: if the caller owns it), else null. */
	private Bucket bucket(JsonNode req, User me, boolean mine)
	{
		Bucket b = buckets.get(i(req, "BucketID"));
		return b != null && sees(b, me) && (!mine || b.owner == me.id) ? b : null;
	}

	private void setTitle(Bucket b, String title)
	{
		b.title = title;
		b.hashtags.clear();
		Matcher m = kHashtag.matcher(title);
		while (m.find()) b.hashtags.add(m.group(1).toLowerCase());
	}

	private static void setLocation(Bucket b, JsonNode location)
	{
		if (location == null || location.isNull()) return;
		// the place sent back by name only (crossing a bucket) keeps its coordinates
		if (s(location, "Name").equals(b.locationName) && location.path("Latitude").asDouble() == 0 && location.path("Longitude").asDouble() == 0) return;
		b.locationName = s(location, "Name");
		b.latitude = location.path("Latitude").asDouble();
		b.longitude = location.path("Longitude").asDouble();
	}

	/** Replaces the tagged friends; newly tagged ones get a notification. */
	private void tag(Bucket b, JsonNode friends, User me)
	{
		if (friends == null || friends.isNull()) return;
		List<Integer> before = b.tagged;
		b.tagged = new ArrayList<Integer>();
		for (JsonNode f : friends)
		{
			User u = users.get(i(f, "ID"));
			if (u == null || u.id == b.owner || hidden(u, me) || b.tagged.contains(u.id)) continue;
			b.tagged.add(u.id);
			if (!before.contains(u.id)) notify(u.id, kTag, me.id, b.id);
		}
	}

	private ObjectNode feed(ObjectNode r, List<Bucket> list, JsonNode req, User me)
	{
		list.sort(Comparator.comparingLong((Bucket x) -> -x.modified));
		int last = i(req, "LastID");
		String from = s(req, "FromDate");
		if (last >= 0 && from.matches("\\d+"))
		{
			long before = Long.parseLong(from);
			list.removeIf(x -> x.modified >= before);
			last = -1;
		}
		ArrayNode items = r.put("NumberPerPage", kPageSize).putArray("Balloutas");
		for (Bucket x : page(list, last, x -> x.id)) items.add(feedItem(x, me));
		return r;
	}

	private ObjectNode feedItem(Bucket b, User me)
	{
		return details(b, me).put("IsLiked", b.likes.containsKey(me.id)).put("IsPrivate", b.isPrivate).put("ModificationType", b.status)
				.put("ModificationDate", String.valueOf(b.modified)).put("Date", String.valueOf(b.modified)).put("DateString", ago(b.modified))
				.put("IsFollow", me.following.containsKey(b.owner))
				.put("BucketStatusString", b.status == 1 ? "crossed it off the bucket list" : "added it to the bucket list");
	}

	private ObjectNode details(Bucket b, User me)
	{
		User owner = users.get(b.owner);
		int adds = 0;
		for (Bucket x : buckets.values()) if (x.addedFrom == b.id && !hidden(users.get(x.owner), me)) adds++;
		return mapper.createObjectNode().put("BucketID", b.id).put("Title", b.title).put("Description", b.description)
				.put("DateCreated", age(b.created)).put("DateKicked", age(b.kicked)).put("ImageURL", b.image)
				.put("IsLiked", b.likes.containsKey(me.id) ? 1 : 0).put("LikesCount", b.likes.size()).put("AddsCount", adds)
				.put("UsersCount", visible(b.tagged.stream().map(users::get).collect(Collectors.toList()), me).size())
				.put("CommentsCount", b.comments.size()).put("NotesCount", b.notes.size()).put("LocationName", b.locationName)
				.put("UserID", b.owner).put("ProfilePicURL", owner.pic).put("DisplayName", owner.name).put("Status", b.status)
				.put("Privacy", b.isPrivate).put("IsEdited", b.edited != 0).put("OriginalTitle", b.originalTitle).put("EditedDate", age(b.edited));
	}

	private ObjectNode simpleList(ObjectNode r, List<Bucket> list)
	{
		ArrayNode items = r.put("NumberPerPage", kPageSize).putArray("Buckets");
		for (Bucket x : list)
			items.addObject().put("BucketID", x.id).put("Title", x.title).put("ImageUrl", x.image).put("Status", x.status)
					.put("DateCreated", age(x.created)).put("DateKicked", age(x.kicked)).put("DisplayName", users.get(x.owner).name);
		return r;
	}

	// ---- helpers

	/** LastID -1: the first page; -2: everything; else the page after the item whose id is LastID. */
	private static <T> List<T> page(List<T> all, int lastId, ToIntFunction<T> id)
	{
		if (lastId == -2) return all;
		int start = 0;
		if (lastId != -1)
		{
			start = all.size();
			for (int k = 0; k < all.size(); k++) if (id.applyAsInt(all.get(k)) == lastId) start = k + 1;
		}
		return all.subList(start, Math.min(all.size(), start + kPageSize));
	}

	private ObjectNode base(String token)
	{
		return mapper.createObjectNode().put("ExtraString", "").put("NewToken", token == null ? "" : token)
				.put("ErrorDescription", "").put("ErrorTitle", "").put("RequestStatus", 200);
	}

	private ObjectNode error(int status, String description)
	{
		return base("").put("RequestStatus", status).put("ErrorDescription", description).put("ErrorTitle", "Error");
	}

	/** A strictly increasing clock (ms), so every event has its own time. */
	private long now()
	{
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/** Seconds between t and now, as BucketDetailsFragment.getDate expects; 0 for no date. */
	private static double age(long t)
	{
		return t == 0 ? 0 : Math.max(0, (System.currentTimeMillis() - t) / 1000);
	}

	private static String ago(long t)
	{
		long s = Math.max(0, (System.currentTimeMillis() - t) / 1000);
		return s < 60 ? "Just now" : s < 3600 ? s / 60 + "m" : s < 86400 ? s / 3600 + "h" : s / 86400 + "d";
	}

	/** The DateKicked the app sent (epoch ms), or fallback when absent. */
	private static long date(JsonNode req, long fallback)
	{
		long t = req.path("DateKicked").asLong();
		return t > 0 ? t : fallback;
	}

	private static String s(JsonNode n, String key)
	{
		JsonNode v = n.get(key);
		return v == null || v.isNull() ? "" : v.asText();
	}

	private static int i(JsonNode n, String key)
	{
		return n.path(key).asInt();
	}

	private static boolean bool(JsonNode n, String key)
	{
		return n.path(key).asBoolean();
	}

	private static int toInt(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public static Map<String, String> query(String raw) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&"))
			{
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		return q;
	}

	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
