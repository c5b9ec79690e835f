package com.dorrotra.colombo.cartellaclinica.extra;

import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;

//indirizzi delle richieste al backend che non passano da LaravelApiRequest.request
public class UrlRichieste {

    /**
     * Built once when the class loads, so a later change to LaravelApiRequest.url is not picked
     * up.
     */
    public static String getMe = LaravelApiRequest.url + "me";

    //POST: richiesta di monitorare un utente (per email); GET: i monitoraggi accettati dell'utente
    public static String getUrlMonitoring(String idUtente) {
        // Paths are appended directly, so the base url must end with a slash.
        return LaravelApiRequest.url + "monitoraggio/" + idUtente;
    }

    //tutti gli utenti che l'utente monitora o ha chiesto di monitorare
    public static String getMyMonitorings(String idUtente) {
        return LaravelApiRequest.url + "monitoraggi/" + idUtente;
    }

    public static String monitoringDelete(String idUtente, String idMonitoraggio) {
        // For example, idUtente 7 and idMonitoraggio 3 give monitoraggio/7/3 after the base url.
        return LaravelApiRequest.url + "monitoraggio/" + idUtente + "/" + idMonitoraggio;
    }

    //notifiche di assunzione del monitorato destinate all'utente loggato
    public static String getUrlNotifica(String idMonitorato) {
        return LaravelApiRequest.url + "notifiche/" + idMonitorato;
    }

    public static String getIdNotifica(String idUtente, int idNotifica) {
        return LaravelApiRequest.url + "notifica/" + idUtente + "/" + idNotifica;
    }
}
