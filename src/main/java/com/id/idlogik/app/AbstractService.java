package com.id.idlogik.app;

import com.id.idlogik.documentation.Error;
import com.id.idlogik.documentation.Errors;
import com.id.idlogik.documentation.Hint;
import com.id.idlogik.documentation.HintType;
import com.id.idlogik.documentation.Hints;
import com.id.idlogik.documentation.Parameter;
import com.id.idlogik.documentation.Parameters;
import com.id.shared.app.interruption.DefaultInterruptionHandler;
import com.id.shared.app.interruption.InterruptionHandler;
import com.id.shared.app.locks.Locks;
import com.id.shared.app.util.TextUtils;

import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Die Klasse AbstractService dient als abstraktes Bezugsobjekt für alle Sevice-Implementierungen und stellt Hilfsmethoden für Sperren, Parameterprüfung und Sitzungszugriff bereit.
 */
@Parameters({
    // SESSION_ID is the parameter every lock and session helper below reads from the task.
    @Parameter(key = "SESSION_ID", description = "the session id", format = "as given by {user.Login}", example = "xyz_C2A7D14D_1607732654718", required = true, type = String.class),
    @Parameter(key = AbstractService.PARAM_DEST_CHARSET, description = "Parameter that tries to assure a minimal compatibility to the given charset name; "
        + "In case a valid charset name was given, all unconvertable chars (which are replaced by \"?\") are mapped to a given table;"
        + "<br>Sample: "
        + "<br>Charset if name is \"ISO-8859-1\" then \"é\" will remain \"é\" but \"œ\" would be mapped to \"oe\""
        + "<br>Charset if name is \"ASCII\" then \"é\" will mapped to \"e\" and \"œ\" would be mapped to \"oe\"<br>"
        + "see mapping table in {{CHARMAP}}<br>The output format is not affected - will always be UTF-8;", format = "valid charset name", example = "ISO-8859-1", required = false,
        type = String.class),})
@Errors({
    @Error(code = 1002, description = "if access violation occurs while service generation", runtime = true),
    @Error(code = 1004, description = "if access violation occurs while service execution", runtime = true),
    @Error(code = 1003, description = "if internal error occurs while service generation", runtime = true),
    @Error(code = 1005, description = "if access to service not allowed", runtime = true),
    @Error(code = 1010, description = "if service is not licenced", runtime = true),
    @Error(code = 1011, description = "no server running, that can process this service (see ID CLUSTER installation)", runtime = true),
    @Error(code = 1012, description = "if module is not installed", runtime = true),
    @Error(code = 1006, description = "if no session id is specified", runtime = true),
    @Error(code = 1007, description = "if session id is expired", runtime = true),
    @Error(code = 1008, description = "if session id is invalid", runtime = true)})
@Hints({
    @Hint(defaultName = "CHARMAP", key = "CHARMAP", type = HintType.LINK,
            value = "/diacos-server-java/doc/idlogik/additionalDocumentation/CHARMAP.html")
})

public abstract class AbstractService implements Service {

    // Lock failures are added as type-3 errors with this text, which
    // getAdequateReturnCodeByErrorDescriptors maps to 2004.
    protected static final String TEXT_LOCK_WAS_NOT_GRANTED = "Lock was not granted.";
    /**
     * Die Konstante {@code RES_STATE_VALID} gibt an, dass der Rückgabewert, aufgrund eines konkurrierenden Zugriffs anderer Prozesse auf eine Ressource, valide ist. Beispielsweise kann damit ausgedrückt
     * werden, dass die Felder, die von einem anderen Prozess verändert werden konnten, trotzdem valide sind (also eine erfolge Berechnung die Rohwerte referenzierte).
     */
    protected static final String RES_STATE_VALID = "0";
    /**
     * Die Konstante {@code RES_STATE_OBSOLETE} gibt an, dass der Rückgabewert, aufgrund eines konkurrierenden Zugriffs anderer Prozesse auf eine Ressource, obsolet ist. Beispielsweise kann damit
     * ausgedrückt werden, dass eine Schnittstelle die Rohdaten nicht vollständig auslesen konnte, deshalb ist das Ergebnis obsolet.
     */
    protected static final String RES_STATE_OBSOLETE = "1";
    public static final String PARAM_LOCK = "LOCK";
    public static final String PARAM_UNLOCK = "UNLOCK";
    public static final String PARAM_LOCK_KEY = "LOCK_KEY";
    public static final String PARAM_SIGNATURE = "SIGNATURE";
    public static final String PARAM_LOCK_RECURSIVE = "LOCK_RECURSIVE";
    public static final String PARAM_DEST_CHARSET = "DEST_CHARSET";
    public static final String ATTR_AUTH_USERNAME = "AUTH_USERNAME";

    /**
     * Jeder Service kann über diese Methode festlegen, das parallele Anfragen - innerhalb einer Session - blockiert werden. Dabei kommen <b>keine</b> expliziten Schlösser zum Einsatz,
     * sondern nur ein implizites Lock auf den Service selbst.<br>
     * Default-Verhalten: Rückgabe: {@code false}
     *
     * @param t Task-Objekt des aktuellen Requests
     * @return {@code true} = für den aktuellen Request wird Parallelität blockiert
     */
    @Override
    public boolean disableParallelRunning(Task t) {
        return false;
    }

    /**
     * Anhand dieses Namen kann die Blockierung über den Kontext einer Session hinaus auf alle Sessions generalisiert werden, was mit {@code disableParallelRunning(Task t)==true} zu einer Sperrung des
     * Services über beliebige Session hinweg kommt.
     *
     * @return der Gruppenname, hier {@code null}
     */
    @Override
    public String getDisableParallelRunningGroup() {
        return null;
    }

    // The default is null, not an empty set.
    public Set<String> getRequiredPersistenceUnits() {
        return null;
    }

    // The default is false.
    public boolean isStatefulRequest() {
        return false;
    }

    /**
     * Mittels dieser Methode teilt der Service mit, dass er bestimmte obligatorische Parameter erwartet. Die Angabe der Parameternamen ist Case-Sensible!
     *
     * @return Menge der erwarteten Parameternamen, hier {@code null}
     */
    @Override
    public Set<String> getRequiredParameterNames() {
        return null;
    }

    /**
     * Das Hilfswerkzeug führt eine Plausibilitätsprüfung auf die vorgegebenen Parameter durch. Jedoch keine Prüfung auf die vom Service verlangten Attribute (facets).
     *
     * @param task Task-Objekt des aktuellen Requests
     * @return {@code true} = falls alle Validierungschecks erfolgreich durchlaufen wurden<br>{@code false} = falls mindestens EIN Test fehlschlug
     */
    @Override
    public boolean checkRequiredParameters(Task task) {
        return checkRequiredParameters(task, false);
    }

    /**
     * Das Hilfswerkzeug führt eine Plausibilitätsprüfung auf die vorgegebenen Parameter durch. Werden Parameter verlangt, ist die Überprüfung auf das Vorhandensein einem Presence-Check gleich. Das
     * Überprüfen, ob der Parameter gefüllt ist, ist abhängig vom Boolean <i>rejectEmptyValues</i>. Jedoch keine Prüfung auf die vom Service verlangten Attribute (facets). Ist
     * ein Parameter abwesend, wird dies mit einem Fehler vom Typ 2 quittiert.
     *
     * @param t Task Task-Objekt des aktuellen Requests
     * @param rejectEmptyValues Ist <code>true</code>, werden leere Parameterwerte als fehlerhaft angesehen. <code>false</code> bedeutet, dass das Setzen der Parametername reichen um zu bestehen.
     * @return {@code true} = falls alle Validierungschecks erfolgreich durchlaufen wurden<br>{@code false} = falls mindestens EIN Test fehlschlug
     */
    @Override
    public boolean checkRequiredParameters(Task t, boolean rejectEmptyValues) {
        // A null or empty set returns true at once, without looking at errors already on the task.
        Set<String> required = getRequiredParameterNames();

        if (required == null || required.isEmpty()) {
            return true;
        }

        Properties p = t.getParameter();
        // Each name that is absent, or present but empty when rejectEmptyValues is set, adds one
        // type-2 error. With rejectEmptyValues false, a key holding "" passes.
        required.stream()
                .filter(stringParameter -> !p.containsKey(stringParameter)
                        || (rejectEmptyValues && TextUtils.isEmpty(p.getProperty(stringParameter))))
                .map(stringParameter -> new ParameterErrorDescriptor(stringParameter, "", "Missing parameter", 2))
                .forEach(t::addParameterError);

        // This looks at all errors on the task, so an error added before this call also makes the
        // result false.
        return t.hasErrors() == false;

    }

    /**
     * Versucht einen Lock für das übergebene PoET-Objekt anzufordern.<br>
     * Das Anfordern des Locks erfolgt innerhalb der SessionID des übergebenen tasks
     *
     * @see Locks
     * @param t Task-Objekt des aktuellen Requests
     * @param o das zu sperrende PoET-Objekt
     * @param signature Unterscheidungsmerkmal, wer das objekt aktuell belegt
     * @return {@code true} wenn das PoET-Objekt gesperrt wurde<br>{@code false} wenn das PoET-Objekt nicht gesperrt wurde, da das Objekt bereits gesperrt war
     */
    public boolean acquireLockForPoetObject(Task t, Object o, String signature) {
        // The default timeout of 300000 is shared by all the shorter overloads for PoET, JPA and
        // custom keys.
        return acquireLockForPoetObject(t, o, signature, Locks.DEFAULT_EXPIRE_TRESHOLD);
    }

    public boolean acquireLockForPoetObject(Task t, Object o, String signature, boolean addLockError) {
        return acquireLockForPoetObject(t, o, signature, Locks.DEFAULT_EXPIRE_TRESHOLD, addLockError);
    }

    public boolean acquireLockForPoetObject(Task t, Object o, String signature, long timeout) {
        return acquireLockForPoetObject(t, o, signature, timeout, false);
    }

    // On success, LOCK_INFO carries the caller's signature. On failure it carries the current
    // holder's signature from Locks, and a type-3 error is added only when addLockError is true.
    public boolean acquireLockForPoetObject(Task t, Object o, String signature, long timeout,
            boolean addLockError) {

        // If the request has no SESSION_ID, null is passed to Locks as it is.
        String sessionID = t.getParameter().getProperty("SESSION_ID");

        String lockName = Locks.generateObjectKeyForPoetObject(o);

        if (Locks.acquireLock(sessionID, lockName, signature, timeout)) {
            attachLockInfo(t, lockName, signature, true);
            return true;
        } else {
            if (addLockError) {
                t.addParameterError(new ParameterErrorDescriptor("", lockName, TEXT_LOCK_WAS_NOT_GRANTED,
                        3));
            }
            attachLockInfo(t, lockName, Locks.getSignature(lockName), false);
            return false;
        }

    }

    /**
     * Prüft, ob für das übergebene PoET-Objekt ein Lock existiert.
     * Die Prüfung des Locks erfolgt innerhalb der SessionID des übergebenen tasks.
     *
     * @param t Task-Objekt des aktuellen Requests
     * @param o das zu prüfende PoET-Objekt
     * @return {@code true} wenn ein Lock für das PoET-Objekt existiert<br> {@code false} wenn keine Lock für das PoET-Objekt existiert
     */
    public boolean hasLockForPoetObject(Task t, Object o) {
        return hasLockForPoetObject(t, o, false);
    }

    public boolean hasLockForPoetObject(Task t, Object o, boolean addLockError) {
        String sessionID = t.getParameter().getProperty("SESSION_ID");
        String lockName = Locks.generateObjectKeyForPoetObject(o);
        if (Locks.hasLock(sessionID, lockName)) {
            return true;
        } else {
            if (addLockError) {
                t.addParameterError(new ParameterErrorDescriptor("", lockName, TEXT_LOCK_WAS_NOT_GRANTED, 3));
            }
            return false;
        }
    }

    /**
     * Versucht einen Lock für das übergebene JPA-Objekt anzufordern.<br>
     * Das Anfordern des Locks erfolgt innerhalb der SessionID des übergebenen tasks
     *
     * @see Locks
     * @param t Task-Objekt des aktuellen Requests
     * @param o das zu sperrende JPA-Objekt
     * @param signature Unterscheidungsmerkmal, wer das objekt aktuell belegt
     * @return {@code true} wenn das JPA-Objekt gesperrt wurde<br>{@code false} wenn das JPA-Objekt nicht gesperrt wurde, da das Objekt bereits gesperrt war
     */
    public boolean acquireLockForJpaObject(Task t, Object o, String signature) {
        return acquireLockForJpaObject(t, o, signature, Locks.DEFAULT_EXPIRE_TRESHOLD);
    }

    public boolean acquireLockForJpaObject(Task t, Object o, String signature, boolean addLockError) {
        return acquireLockForJpaObject(t, o, signature, Locks.DEFAULT_EXPIRE_TRESHOLD, addLockError);
    }

    public boolean acquireLockForJpaObject(Task t, Object o, String signature, long timeout) {
        return acquireLockForJpaObject(t, o, signature, timeout, false);
    }

    public boolean acquireLockForJpaObject(Task t, Object o, String signature, long timeout, boolean addLockError) {
        // A null object returns false with no error and no LOCK_INFO, even when addLockError is
        // true.
        if (o == null) {
            return false;
        }

        String sessionID = t.getParameter().getProperty("SESSION_ID");
        // Recursive locking is chosen per request through LOCK_RECURSIVE and is false when absent.
        boolean isRecursiv = TaskUtils.readParamFromTask(t, PARAM_LOCK_RECURSIVE, Boolean.class, false);
        // This key is used only for LOCK_INFO and the error entry; acquireLock receives the object
        // and the key getter itself.
        String lockName = Locks.JPA_KEYGETTER.getKey(o);

        if (Locks.acquireLock(sessionID, o, signature, Locks.JPA_KEYGETTER, timeout, isRecursiv)) {
            attachLockInfo(t, lockName, signature, true);
            return true;
        } else {
            if (addLockError) {
                t.addParameterError(new ParameterErrorDescriptor("", lockName, TEXT_LOCK_WAS_NOT_GRANTED,
                        3));
            }
            attachLockInfo(t, lockName, Locks.getSignature(lockName), false);
            return false;
        }
    }

    /**
     * Prüft, ob für das übergebene JPA-Objekt ein Lock existiert.
     * Die Prüfung des Locks erfolgt innerhalb der SessionID des übergebenen tasks.
     *
     * @param t Task-Objekt des aktuellen Requests
     * @param o das zu prüfende JPA-Objekt
     * @return {@code true} wenn ein Lock für das JPA-Objekt existiert<br> {@code false} wenn keine Lock für das JPA-Objekt existiert
     */
    public boolean hasLockForJpaObject(Task t, Object o) {
        return hasLockForJpaObject(t, o, false);
    }

    public boolean hasLockForJpaObject(Task t, Object o, boolean addLockError) {
        String sessionID = t.getParameter().getProperty("SESSION_ID");
        String lockName = Locks.generateObjectKeyForJpaObject(o);

        if (Locks.hasLock(sessionID, lockName)) {
            return true;
        } else {
            if (addLockError) {
                t.addParameterError(new ParameterErrorDescriptor("", lockName, TEXT_LOCK_WAS_NOT_GRANTED,
                        3));
            }
            return false;
        }
    }

    // Checks for a lock held by any session, so SESSION_ID is not read.
    public boolean hasLockNoSessionForJpaObject(Task t, Object o, boolean addLockError) {
        String lockName = Locks.generateObjectKeyForJpaObject(o);

        if (Locks.hasLockNoSession(lockName)) {
            return true;
        } else {
            if (addLockError) {
                t.addParameterError(new ParameterErrorDescriptor("", lockName, TEXT_LOCK_WAS_NOT_GRANTED,
                        3));
            }
            return false;
        }
    }

    /**
     * Versucht einen Lock für den übergebenen Objektschlüssel anzufordern.<br>
     * Das Anfordern des Locks erfolgt innerhalb der SessionID des übergebenen tasks
     *
     * @see Locks
     * @param t Task-Objekt des aktuellen Requests
     * @param key der zu sperrende Objektschlüssel
     * @param signature Unterscheidungsmerkmal, wer das objekt aktuell belegt
     * @return {@code true} wenn der Objektschlüssel gesperrt wurde<br>{@code false} wenn der Objektschlüssel nicht gesperrt wurde, da er bereits gesperrt war
     */
    public boolean acquireLockForCustomObjectKey(Task t, String key, String signature) {
        return acquireLockForCustomObjectKey(t, key, signature, Locks.DEFAULT_EXPIRE_TRESHOLD);
    }

    public boolean acquireLockForCustomObjectKey(Task t, String key, String signature, boolean addLockError) {
        return acquireLockForCustomObjectKey(t, key, signature, Locks.DEFAULT_EXPIRE_TRESHOLD, addLockError);
    }

    public boolean acquireLockForCustomObjectKey(Task t, String key, String signature, long timeout) {
        return acquireLockForCustomObjectKey(t, key, signature, timeout, false);
    }

    public boolean acquireLockForCustomObjectKey(Task t, String key, String signature, long timeout,
            boolean addLockError) {

        String sessionID = t.getParameter().getProperty("SESSION_ID");
        if (Locks.acquireLock(sessionID, key, signature, timeout)) {
            attachLockInfo(t, key, signature, true);
            return true;
        } else {
            if (addLockError) {
                // Unlike the object variants, the error names LOCK_KEY as its parameter, together
                // with the key as its value.
                t.addParameterError(new ParameterErrorDescriptor(PARAM_LOCK_KEY, key, TEXT_LOCK_WAS_NOT_GRANTED,
                        3));
            }
            attachLockInfo(t, key, Locks.getSignature(key), false);
            return false;
        }

    }

    /**
     * Entfernt den Lock des übergebenen PoET-Objektes innerhalb der übergebenen Session.
     *
     * @param t Task-Objekt des aktuellen Requests
     * @param o das PoET-Objekt was entsperrt werden soll
     */
    public void releaseLockForPoetObject(Task t, Object o) {
        String sessionID = t.getParameter().getProperty("SESSION_ID");
        String lockName = Locks.generateObjectKeyForPoetObject(o);
        // No check is made that this session actually held the lock.
        Locks.releaseLock(sessionID, lockName);
    }

    /**
     * Entfernt den Lock des übergebenen JPA-Objektes innerhalb der übergebenen Session.
     *
     * @param t Task-Objekt des aktuellen Requests
     * @param o das JPA-Objekt was entsperrt werden soll
     */
    public void releaseLockForJpaObject(Task t, Object o) {
        String sessionID = t.getParameter().getProperty("SESSION_ID");
        String lockName = Locks.generateObjectKeyForJpaObject(o);
        Locks.releaseLock(sessionID, lockName);
    }

    /**
     * Entfernt einen manuell gesetzten Lock innerhalb der übergebenen Session
     *
     * @param t Task-Objekt des aktuellen Requests
     * @param key der Objekt-Schlüssel, nach dem der Service den Lock setzen musste
     */
    public void releaseLockForCustomObjectKey(Task t, String key) {
        String sessionID = t.getParameter().getProperty("SESSION_ID");
        Locks.releaseLock(sessionID, key);
    }

    /**
     * Prüft, ob für den übergebenen Objektschlüssen ein Lock besteht.
     * Die Prüfung des Locks erfolgt innerhalb der SessionID des übergebenen tasks.
     *
     * @param t Task-Objekt des aktuellen Requests
     * @param key der Objektschlüssel
     * @return {@code true} wenn ein Lock für den Objektschlüssel existiert<br>{@code false} wenn keine Lock für den Objektschlüssel existiert
     */
    public boolean hasLockForCustomObjectKey(Task t, String key) {
        String sessionID = t.getParameter().getProperty("SESSION_ID");
        return Locks.hasLock(sessionID, key);
    }

    /**
     * Ermittelt ob der Client diesem Service die Anforderung zur temporären Sperrung der durch diesen Request produzierten Ressourcen übergeben hat.
     *
     * @param t t Task-Objekt des aktuellen Requests
     * @return {@code true} = alle durch diesen Request produzierten Ressourcen SOLLEN nach Request-Abschluss gesperrt und damit nach außen unsichtbar sein.
     */
    public boolean lockAcquireRequest(Task t) {
        // Absent LOCK yields false.
        return TaskUtils.readParamFromTask(t, PARAM_LOCK, Boolean.class, false);
    }

    /**
     * Ermittelt ob der Client den temporären Lock von bstimmten Ressourcen aufheben will.
     *
     * @param t t Task-Objekt des aktuellen Requests
     * @return {@code true} = Ressourcen,  die in diesem Request zugesichert wurden, SOLLEN freigegeben werden.
     */
    public boolean lockReleaseRequest(Task t) {
        // Absent UNLOCK yields false.
        return TaskUtils.readParamFromTask(t, PARAM_UNLOCK, Boolean.class, false);
    }

    /**
     * Gibt an, ob der Service eine Benutzerauthentifizierung benötigt.
     *
     * @return {@code false} = der Service ist unabhängig vom Benutzer (anonymous access möglich)
     */
    public boolean requiresUserAuthentification() {
        return false;
    }

    /**
     * Fügt alle Fehler, die während der Auftragsausführung aufgetreten sind als Ergebnis in das Ergebnis-Array ein UND löscht anschließend alle Fehler
     */
    protected void convertErrorsToResultItems(Task t) {
        // Each error becomes "ERROR|description|parameter|value|type". For example, a missing
        // SESSION_ID gives "ERROR|Missing parameter|SESSION_ID||2".
        for (ParameterErrorDescriptor d : t.getErrors()) {
            t.addResultItem(new ResultItem(
                    "ERROR|"
                    + d.getDescription()
                    + "|" + d.getParameterName()
                    + "|" + d.getParameterValue()
                    + "|" + d.getType()
            ));
        }

        // Because the errors are cleared here, getAdequateReturnCodeByErrorDescriptors must run
        // before this method, or it will return 0.
        t.getErrors().clear();
    }

    /**
     * Ermittelt den passenden Return-Code basierend auf den durch den Service und durch die generelle Fehlerüberprüfung gesammelten Fehlerbeschreibungen.
     *
     * @return der Status einer abgebrochenen Task, sonst der Fehler-Code (2002, 2003, 2004 oder 0)
     */
    protected int getAdequateReturnCodeByErrorDescriptors(Task task) {

        // An aborted task returns its own status, whatever errors it has.
        if (task.isAborted()) {
            return task.getStatus();
        }

        boolean internalError = false;
        boolean paramError = false;
        boolean lockError = false;

        List<ParameterErrorDescriptor> errors = task.getErrors();

        for (ParameterErrorDescriptor d : errors) {
            if (d.getType() == 2) {
                paramError = true;
            }
            if (d.getType() == 1) {
                internalError = true;
            }
            if (d.getType() == 3) {
                lockError = true;
            }
        }

        // Priority is type 2, then 1, then 3. For example, errors of types 3 and 1 give 2003.
        // Other types are ignored and give 0.
        if (paramError) {
            return 2002;
        }

        if (internalError) {
            return 2003;
        }

        if (lockError) {
            return 2004;
        }

        return 0;

    }

    /**
     * Prüft ob vom System grundsätzlich für diesen Service Lizenzen gesteuert verfügbar sind und auch existiert.
     *
     * @param session die Client-Session
     * @param task die Nutzlaser eines Requests
     * @return {@code true} wenn eine Lizenz besteht
     */
    @Override
    public boolean licenceParamCheck(@SuppressWarnings("unused") ISession session, @SuppressWarnings("unused") Properties task) {
        // The default accepts every request.
        return true;
    }

    /**
     * Ermittelt den Servicenamen aus dem Klassennamen ohne Paketpräfix.
     *
     * @return ServiceName-getBezeichner
     */
    public String getServiceName() {
        // For example, com.id.idlogik.app.user.Login becomes "user.Login". A class outside this
        // package keeps its full name.
        return this.getClass().getName().replace("com.id.idlogik.app.", "");
    }

    /**
     * Erzeugt einen Interruption-Handler an der Task, der bis zu vollständigen Ausführung vorhanden bleibt
     *
     * @param task Task-Objekt des aktuellen Requests
     * @return an handler for controlling the task execution, not null
     */
    public InterruptionHandler buildInterruptionHandler(Task task) {
        // This replaces any handler already set on the task.
        if (task != null) {
            DefaultInterruptionHandler handler = new DefaultInterruptionHandler();
            task.setInterruptionHandler(handler);
            return handler;
        }

        throw new IllegalArgumentException("task must not be null");
    }

    /**
     * Löscht alle vorhandenen InterruptionHandler an der Aufgabe
     *
     * @param task Task-Objekt des aktuellen Requests
     */
    public void cleanInterruptionHandler(Task task) {
        // Call this after execution so the task no longer holds the handler.
        task.setInterruptionHandler(null);
    }

    /**
     * Übergibt den in der Session gehaltenen normalisierten Benutzernamen
     *
     * @param task Task-Objekt des aktuellen Requests
     * @param rmi die IDLOGIK-Verwaltungsschicht
     * @return der Name des Benutzers
     */
    public String getSessionUserName(Task task, IDLOGIK rmi) {
        return getSessionUserName(task, rmi, false);
    }

    /**
     * Ermittelt den in der Session gehaltenen normalisierten Benutzernamen. Ist dieser nicht verfügbar, kann mit <i>uncannyLogin</i>={@code true} eine Rückfallebene genutzt werden. Der Rückgabewert ist
     * hierbei das Session-Element <code>ISession.getUserName()</code>
     *
     * @param task Task-Objekt des aktuellen Requests
     * @param rmi die IDLOGIK-Verwaltungsschicht
     * @param uncannyLogin gibt an ob der Name aus einer separaten Quelle geholt werden soll
     * @return der Name des Benutzers
     */
    public String getSessionUserName(Task task, IDLOGIK rmi, boolean uncannyLogin) {
        ISession session = this.getSession(rmi, task);
        if (session == null) {
            return null;
        }

        // The authenticated name attribute wins. session.getUserName() is used only when the
        // attribute is null and uncannyLogin is true.
        String userName = (String) session.getAttribute(ATTR_AUTH_USERNAME);

        if (userName == null && uncannyLogin) {
            userName = session.getUserName();
        }

        return userName;
    }

    /**
     * Ermittelt für ein Property-Objekt, das mit SESSION_ID bestückt ist, den aktuellen Mandanten
     *
     * @param rmi IDLOGIK-Hauptklasse
     * @param task Properties-Objekt des aktuellen Requests, das mit SESSION_ID bestückt ist
     * @return der Mandantenname
     */
    public static String getHospitalForSession(IDLOGIK rmi, Properties task) {

        String sessionID = task.getProperty("SESSION_ID");
        // Returns null when there is no SESSION_ID or no rmi.
        if ((sessionID == null) || (rmi == null)) {
            return null;
        }

        ISession session = rmi.getUsers().get(sessionID);
        if (session == null) {
            return null;
        }

        // The value "<NULL_HOSPITAL>" is reported as no tenant, so callers see null.
        if ("<NULL_HOSPITAL>".equals(session.getHospital())) {
            return null;
        }

        return session.getHospital();

    }

    /**
     * Ermittelt für ein Property-Objekt, das mit SESSION_ID bestückt ist, den aktuellen Mandanten.
     *
     * @param rmi IDLOGIK-Hauptklasse
     * @param task Task-Objekt des aktuellen Requests, das mit SESSION_ID bestückt ist
     * @return der Mandantenname
     */
    public static String getHospitalForSession(IDLOGIK rmi, Task task) {
        return getHospitalForSession(rmi, task.getParameter());
    }

    /**
     * Ermittelt über einen Request die aktuelle Sitzung
     *
     * @param rmi Haupt-Klasse auf IDLOGIK
     * @param task der aktuelle Request
     * @return die aktuelle Sitzung, kann {@code null} sein, wenn die Sitzung nicht belegt sein sollte
     */
    public ISession getSession(IDLOGIK rmi, Task task) {
        Properties p = task.getParameter();
        // A missing SESSION_ID is looked up as the empty string rather than returning null early.
        // rmi must not be null here.
        String sessionID = p.getProperty("SESSION_ID", "");

        if (sessionID == null) {
            return null;
        }

        return rmi.getUsers().get(sessionID);
    }

    /**
     * Fügt einen ResultItem als Lock-Status hinzu, über den sich Sperren und der Sperr-Versuch visualisieren lassen.
     *
     * @param task die aktuelle Anfrage
     * @param lockName der Name des Sperrgegenstandes
     * @param sName der Aktionsauslöser
     * @param lockStatus {@code true}, wenn die Sperre gewährt wurde
     */
    protected void attachLockInfo(Task task, String lockName, String sName, boolean lockStatus) {
        // The value is "LOCK|" plus the key. The attributes are LOCK_KEY, LOCK_GRANTED
        // ("true"/"false") and SIGNATURE, with a null signature written as "".
        ResultItem ri = new ResultItem("LOCK_INFO", "LOCK" + "|" + lockName);
        ri.getAttributes().setProperty(PARAM_LOCK_KEY, lockName);   //Schlüssel, der gesperrt wurde

        ri.getAttributes().setProperty("LOCK_GRANTED", lockStatus ? "true" : "false");
        ri.getAttributes().setProperty(PARAM_SIGNATURE, sName != null ? sName : "");

        task.addResultItem(ri);
    }

}
