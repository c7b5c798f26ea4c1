/*
 * A user's request for a book, which starts PENDING and is later decided as ACCEPTED or REJECTED.
 * createNewRequest builds new PENDING requests, and Manager decides them and sets the operator and
 * operation date. Requests are written to and read from JSON using hyphenated keys. The operator
 * and operation-date getters throw while the request is PENDING. The deprecated int id fields are
 * neither read nor written by the JSON code or the factory methods.
 */
package arc.haldun.database.objects;

import arc.haldun.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private int id;

    @Deprecated
    private int ownerId;

    private User owner;

    @Deprecated
    private int requestedBookId;

    private Book requestedBook;

    private DateTime creationDate;
    private State state;

    @Deprecated
    private int operatorId;

    private User operator;

    private DateTime operationDate;

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            // Owner, requested book, creation date and state must be non-null here or a
            // NullPointerException escapes. The operator and operation date are optional and are
            // left out when null.
            json.put("owner", owner.toJson());
            json.put("requested-book", requestedBook.toJson());
            json.put("creation-date", creationDate.toString());
            json.put("state", state.name());
            if (operator != null) json.put("operator", operator.toJson());
            if (operationDate != null) json.put("operation-date", operationDate.toString());

            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public Request() {
    }

    public Request(JSONObject requestJson) {
        try {
            id = requestJson.getInt("id");
            owner = new User(requestJson.getJSONObject("owner"));
            requestedBook = new Book(requestJson.getJSONObject("requested-book"));
            // optString and optJSONObject do not throw on missing keys, so the creation date,
            // operator and operation date are always built. The operator's User constructor gets
            // null when the "operator" key is absent.
            creationDate = new DateTime(requestJson.optString("creation-date"));
            // valueOf throws IllegalArgumentException for a name outside PENDING, ACCEPTED and
            // REJECTED, and the JSONException handler below does not catch it.
            state = State.valueOf(requestJson.getString("state"));
            operator = new User(requestJson.optJSONObject("operator"));
            operationDate = new DateTime(requestJson.optString("operation-date"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The int overload sets the creation date, state and ids; the full objects are attached here.
     */
    public static Request createNewRequest(Book requestedBook, User owner) {
        // Both arguments must be non-null because their ids are read before anything else.
        Request request = createNewRequest(requestedBook.getId(), owner.getId());
        request.setRequestedBook(requestedBook);
        request.setOwner(owner);
        return request;
    }

    public static Request createNewRequest(int requestedBookId, int ownerId) {
        Request request = new Request();
        request.setCreationDate(DateTime.now());

        request.setState(State.PENDING);
        // The placeholder Book and User carry only ids, with the book's other two constructor
        // arguments null. The request id is not set and stays 0.
        request.setRequestedBook(new Book(requestedBookId, null, null));
        request.setOwner(new User(ownerId));

        return request;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Book getRequestedBook() {
        return requestedBook;
    }

    public void setRequestedBook(Book requestedBook) {
        this.requestedBook = requestedBook;
    }


    public User getOperator() {
        // The check is only against PENDING, so with a null state the stored operator is returned
        // without an exception.
        if (state == Request.State.PENDING)
            throw new IllegalStateException("Talep henüz işleme alınmamış. Operatör numarasına sahip değil.");

        return operator;
    }

    public void setOperator(User operator) {
        this.operator = operator;
    }

    @Deprecated
    public int getOperatorId() {
        // Like getOperator, but it returns the deprecated id, which only setOperatorId ever sets.
        if (state == Request.State.PENDING)
            throw new IllegalStateException("Talep henüz işleme alınmamış. Operatör numarasına sahip değil.");

        return operatorId;
    }

    @Deprecated
    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public DateTime getOperationDate() {
        if (state == Request.State.PENDING)
            throw new IllegalStateException("Talep henüz işleme alınmamış.");

        return operationDate;
    }

    public void setOperationDate(DateTime operationDate) {
        this.operationDate = operationDate;
    }

    public enum State {
        PENDING, ACCEPTED, REJECTED
    }
}
