package com.cyrirex.it.pfc.pdp;

class ServiceURL implements PDPService {

	private String service;
	private String url;

	protected ServiceURL(String service, String url) throws PDPException {
		if (service == null) throw new PDPException(PDPException.PARSING_ERROR,
						"Null service");
		if (url == null) throw new PDPException(PDPException.PARSING_ERROR,
						"Null url");
		if (service.length() == 0) throw new PDPException(PDPException.PARSING_ERROR,
						"Empty service");
		if (url.length() == 0) throw new PDPException(PDPException.PARSING_ERROR,
						"Empty url");

		//Convert to lowercase and trim.
		service = service.toLowerCase().trim();
		// Both parts are stored lowercased and trimmed, so comparisons through equals ignore case
		// and surrounding spaces.
		url = url.toLowerCase().trim();

		//If service starts with "service:"
		if (service.startsWith("service:"))
			service = service.substring(8);
		// Checked after stripping the prefix, so "service:all" and "service:" are rejected too.
		if (service.equals("all") || service.equals("")) throw new PDPException(
					PDPException.PARSING_ERROR, "Invalid service type");
		this.service = service;
		this.url = url;
	}

	protected ServiceURL(String description) throws PDPException {
		if (description == null) throw new PDPException(PDPException.PARSING_ERROR,
						"ServiceURL description is NULL!");
		description = description.toLowerCase();
		if (!description.startsWith("service:")) throw new PDPException(
					PDPException.PARSING_ERROR, "ServiceURL " + description +
					" does not start with \"service:\"");

		int index, len;
		if ((index = description.indexOf("://")) == -1) throw new PDPException(
					PDPException.PARSING_ERROR, "ServiceURL " + description +
					" does not have a valid url");

		len = description.length();
		if (index <= 8) throw new PDPException(
					PDPException.PARSING_ERROR, "ServiceURL " + description +
					" has a empty service_type");
		if (index + 3 == len) throw new PDPException(
					PDPException.PARSING_ERROR, "ServiceURL " + description +
					" has a empty url");
		service = description.substring(8, index);
		url = description.substring(index + 3, len);
	}

	public String getService() {
		return service;
	}

	public String getURL() {
		return url;
	}

	public String getAttributes() {
		return null;
	}

	public boolean equals(String service) {
		// "all" matches any service; a type with a colon must match exactly, while one without is
		// compared to the part before the first colon, so "printer" matches "printer:lpr".
		if (service.equals("all")) return true;
		boolean resultado = false;
		if (service.indexOf(':') != -1) {
			resultado = service.equals(getService());
		} else {
			int i = getService().indexOf(':');
			if (i == -1) i = getService().length();
			String concrete = getService().substring(0, i);
			resultado = service.equals(concrete);
		}
		return resultado;
	}

	/**
	 * Equal when both full descriptions match exactly, type and URL together.
	 */
	public boolean equals(PDPService service) {
		return getDescription().equals(service.getDescription());
	}

	public String getDescription() {
		return "service:" + getService() + "://" + getURL();
	}

	public byte[] getBytes() {
		return getDescription().getBytes();
	}

}
